/*
 * Holds bodies in an array, finds colliding pairs with a sort-and-sweep on x, and draws their
 * renderables in depth order. step integrates every body, insertion-sorts them by minimum x, tests
 * pairs whose x and y ranges overlap and whose layer masks match, steps each body, then swaps
 * inactive bodies for a shared placeholder and compacts in batches. render gathers renderables
 * through onContact after step marks them stale, then sorts them by depth. Query methods return
 * pooled lists that are cleared and reused once the next step or clearAll has run.
 */
package app.body;

import app.geometry.Bounds;
import app.util.RadixSorter;
import java.util.ArrayList;
import java.util.List;

public final class SpatialWorld extends BaseBody implements ContactListener {

	private final Bounds queryBounds = new Bounds();
	private List pendingEvents = new ArrayList<>();
	private Body[] entities = new Body[64];
	private Renderable[] shapes = new Renderable[64];
	/**
	 * Depth key for each entry in shapes, at the same index; onContact always resizes the two
	 * arrays together.
	 */
	private int[] shapeIndices = new int[shapes.length];
	private RadixSorter sorter = new RadixSorter((byte) 0);
	private List listPool;
	private int pooledListIndex;
	private Bounds bounds;
	/**
	 * previousShapeCount lets render null out slots left from a larger earlier collection.
	 */
	private int shapeCount, previousShapeCount;
	/**
	 * activeCount marks the prefix sorted by the last step; entries from activeCount to
	 * entityCount were added since then and are unsorted.
	 */
	private int activeCount, entityCount;
	/**
	 * Placeholders waiting for compaction, which runs once compactThreshold of them have built up.
	 */
	private int removedCount;
	private int compactThreshold;
	private boolean locked, needsRefresh = true;

	/**
	 * Compaction finds placeholders by identity with this single instance.
	 */
	private static final Body NULL_ENTITY = new NullEntity();

	private SpatialWorld(Bounds bounds) {
		this.bounds = bounds;
		this.compactThreshold = 32;
		listPool = new ArrayList<>();
	}

	public SpatialWorld() {
		this(100, 100);
	}

	public SpatialWorld(int width, int height) {
		this(new Bounds(width, height));
	}

	public final void addEntity(Body entity) {
		if (entityCount == entities.length) {
			// Doubles capacity when full, for example from 64 to 128.
			Body[] newList = new Body[entityCount << 1];
			System.arraycopy(entities, 0, newList, 0, entityCount);
			entities = newList;
		}
		entities[entityCount++] = entity;
		// A new body is integrated and its renderables collected right away; it joins the sort at
		// the next step.
		entity.integrate();
		entity.collectOverlaps(bounds, this);
	}

	public final void clearAll() {
		pooledListIndex = 0;
		listPool.clear();
		for (int i = 0; i < entityCount; ++i) {
			entities[i] = null; // Clear references
		}
		activeCount = 0;
		entityCount = 0;
		removedCount = 0;
		// Stepping an empty world resets activeCount and the list pool and makes render recollect,
		// which drops old renderables.
		step();
	}

	@Override
	public final void step() {
		Body[] entites = entities;

		activeCount = entityCount;
		pooledListIndex = 0;

		for (int i = 0; i < activeCount; i++) {
			entites[i].integrate();
		}

		int previousValue = Integer.MIN_VALUE;

		// Insertion sort by minimum x
		for (int i = 0; i < activeCount; ++i) {
			// Bodies keep their order between steps, so the array is mostly sorted already; each
			// out-of-place body is swapped back until its predecessor's minX is not larger.
			int minimum = entites[i].getBounds().minX;
			if (minimum < previousValue) {
				for (int j = i; j > 0; --j) {
					Body a = entites[j];
					Body b = entites[j - 1];
					if (a.getBounds().minX < b.getBounds().minX) { // Insertion sort
						entites[j] = b;
						entites[j - 1] = a;
					} else {
						break;
					}
				}
				previousValue = entites[i].getBounds().minX;
			} else {
				previousValue = minimum;
			}
		}

		for (int i = 0; i < activeCount; ++i) {// Collision detection
			final Body a = entites[i];
			final Bounds ab = a.getBounds();
			// Only later bodies are tested, so each pair is visited once.
			int j = i + 1;
			while (j < activeCount) {
				final Body b = entites[j];
				final Bounds bb = b.getBounds();
				// Sorted by minimum x, so no later entity can overlap on x
				if (ab.maxX < bb.minX) {
					break;
				}
				// Overlap on y
				if (ab.minY < bb.maxY && bb.minY < ab.maxY) {
					// Determine if they are in the same layer mask
					if ((a.getCollisionMask() & b.getLayer()) != 0 || (b.getCollisionMask() & a.getLayer()) != 0) {
						// Pairs pass only when both report isActive; the side whose getCollisionMask
						// matches the other's getLayer calls collideWith.
						if (a.isActive() && b.isActive()) {
							if ((a.getCollisionMask() & b.getLayer()) != 0) {
								a.collideWith(b);
							} else {
								b.collideWith(a);
							}
						}
					}
				}
				++j;
			}
		}
		for (int i = 0; i < activeCount; ++i) {
			entites[i].step();
		}
		final List events = pendingEvents;
		for (int i = 0; i < events.size(); ++i) {
			events.get(i);
		}
		events.clear();
		// Replace removed entities with the placeholder
		for (int i = 0; i < entityCount; ++i) {
			// Each inactive body becomes the placeholder and is counted once.
			if (!entites[i].isActive()) {
				entites[i] = NULL_ENTITY;
				++removedCount;
			}
		}
		if (removedCount >= compactThreshold) {
			/* Need to remove in groups */
			int i = entityCount - 1, removed = 0;
			// Scans backward counting runs of placeholders. When a run ends at a kept body, or at
			// i == -1 for a run at the front, the tail is shifted down over it: [X, N, N, Y] with
			// entityCount 4 ends the run of 2 at X, moves Y to index 1 and leaves entityCount 2.
			while (i >= -1) {
				if (i >= 0 && entites[i] == NULL_ENTITY) {
					++removed;
				} else if (removed > 0) {
					/* Remove by shifting rest of entire array */
					int rest = i + 1 + removed;
					System.arraycopy(entites, rest, entites, i + 1, entityCount - rest);
					entityCount -= removed;
					removed = 0;
				}
				--i;
			}
			// Removal keeps the order, so the whole shortened range is still sorted.
			activeCount = entityCount;
			removedCount = 0;
		}
		// Bodies may have moved or been replaced, so render must recollect.
		needsRefresh = true;
	}

	@Override
	public final void onContact(Renderable shape, int depth) {
		if (!locked) {
			if (shapeCount == shapes.length) {
				Renderable[] shapes = new Renderable[shapeCount << 1];
				int[] depths = new int[shapeCount << 1];
				/* These arrays must be the same size */
				System.arraycopy(this.shapes, 0, shapes, 0, shapeCount);
				System.arraycopy(shapeIndices, 0, depths, 0, shapeCount);
				this.shapes = shapes;
				shapeIndices = depths;
			}
			// The depth becomes the sort key that render uses.
			shapeIndices[shapeCount] = depth;
			shapes[shapeCount++] = shape;
		}
	}

	@Override
	public final int getDrawOrder() {
		return 0;
	}

	@Override
	public final void render(float delta) {
		if (needsRefresh) {
			final Bounds current = bounds;
			previousShapeCount = shapeCount;
			shapeCount = 0;
			/* Collect renders */
			for (int i = 0; i < entityCount; ++i) {
				entities[i].collectOverlaps(current, this);
			}
			// Clears references past the new count that remain from a larger previous collection.
			for (int i = shapeCount; i < previousShapeCount; ++i) {
				shapes[i] = null;
			}
			needsRefresh = false;
		}
		// bases is used as the order of indices into shapes, ranked by the depth keys.
		final int[] bases = sorter.sort(shapeIndices, shapeCount);
		for (int i = 0; i < shapeCount; ++i) {
			shapes[bases[i]].render(delta);
		}
	}

	public final void setBounds(Bounds bounds) {
		this.bounds = bounds;
	}

	@Override
	public final boolean isActive() {
		return true;
	}

	public final List queryRectF(float x1, float y1, float x2, float y2, int layer) {
		queryBounds.minX = (int) Math.min(x1, x2);
		// Adding one keeps a fractional maximum inside the box after the int cast; 3.5 becomes 4.
		queryBounds.maxX = (int) Math.max(x1, x2) + 1;
		queryBounds.minY = (int) Math.min(y1, y2);
		queryBounds.maxY = (int) Math.max(y1, y2) + 1;
		return queryAabb(queryBounds, layer);
	}

	public final List queryRect(int x, int y, int size, int layer) {
		// A square of half-width size around (x, y).
		queryBounds.minX = x - size;
		queryBounds.maxX = x + size;
		queryBounds.minY = y - size;
		queryBounds.maxY = y + size;
		return queryAabb(queryBounds, layer);
	}

	private List borrowList() {
		/* Borrow a list from the pool */
		if (pooledListIndex == listPool.size()) {
			listPool.add(new ArrayList());
		}
		final List list = (List) listPool.get(pooledListIndex);
		list.clear();
		++pooledListIndex;
		return list;
	}

	public final List queryByMask(int layer) {
		final List list = borrowList();
		for (int i = 0; i < entityCount; ++i) {
			final Body e = entities[i];
			if ((e.getLayer() & layer) != 0) {
				list.add(e);
			}
		}
		return list;
	}

	private List queryAabb(final Bounds bounds, int layer) {
		final List list = borrowList();
		/* Entities sorted in the last step */
		for (int i = 0; i < activeCount; ++i) {
			final Body e = entities[i];
			final Bounds eb = e.getBounds();
			// Later sorted bodies start even further right, so none of them can intersect.
			if (eb.minX > bounds.maxX) {
				break; /* Pruning */
			}
			if ((e.getLayer() & layer) != 0) {
				if (bounds.intersects(eb)) {
					list.add(e);
				}
			}
		}
		/* Entities added since the last step */
		for (int i = activeCount; i < entityCount; ++i) {
			final Body e = entities[i];
			final Bounds eb = e.getBounds();
			if ((e.getLayer() & layer) != 0) {
				if (bounds.intersects(eb)) {
					list.add(e);
				}
			}
		}
		return list;
	}

	public final List queryAll() {
		final List list = borrowList();
		for (int i = 0; i < entityCount; ++i) {
			list.add(entities[i]);
		}
		return list;
	}
}
