package game;

import app.body.BaseBody;
import app.body.Body;
import app.body.ContactListener;
import app.graphics.Color;
import app.graphics.DebugShapes;
import app.graphics.QuadBatch;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import app.geometry.Bounds;
import app.geometry.Mathf;
import app.geometry.Vector;

/** An expanding ring that reports each Spell it reaches once.
 *
 *  Overlaps are only collected while visible is true. */
public abstract class TimedEffect extends BaseBody {

	private GameContext owner;

	/** The number of ticks this effect has been running. */
	private int ticks;
	/** The lifetime of this effect in ticks. */
	private int lifetime;
	private boolean visible;

	/**
	 * Cached reciprocal so step and render multiply instead of divide; lifetime must be non-zero.
	 */
	float invLifetime;
	float speed;

	/** Spells already hit, so onHit is called once per spell. */
	private List hits = new ArrayList();

	private float distance;

	public TimedEffect(
			final GameContext owner, 
			final float xx,
			final float yy,
			final float speed,
			final int lifetime,
			final boolean visible) {
		this.owner = owner;
		this.setPosition(xx, yy);
		this.speed = speed;
		this.lifetime = lifetime;
		this.invLifetime = 1f / lifetime;
		this.visible = visible;
	}

	public abstract void onHit(Spell ss);

	/** Only report collisions if this effect is visible. */
	@Override
	public final void collectOverlaps(final Bounds bounds, final ContactListener listener) {
		// Only the listener path is gated; step still queries nearby spells and calls onHit while
		// invisible.
		if (this.visible) {
			super.collectOverlaps(bounds, listener);
		}
	}

	@Override
	public final void render(final float dt) {
		// Fraction of the lifetime, interpolated between ticks by dt, so speed is the radius
		// reached at the end. Example: ticks 40, dt 0.5, lifetime 100, speed 200 gives fraction
		// 0.405 and radius 81.
		final float fraction = (this.ticks + dt) * this.invLifetime ;
		final float r = this.speed * fraction;
		final float fadeStart = 0.8f;
		// Full opacity until 80% of the lifetime, then linear fade to 0 at the end; fraction 0.9
		// gives alpha 0.5.
		final float alpha = (fraction > 0.8)
				? Mathf.remap(fraction, fadeStart, 1f, 1, 0)
						: 1;
		QuadBatch.setColorScaled(Color.CYAN, alpha);
		// draw four circles for a thicker ring
		final Vector pp = this.getPosition();
		final float xx = pp.x;
		final float yy = pp.y;
		DebugShapes.drawCircle(xx, yy, r-3);
		DebugShapes.drawCircle(xx, yy, r-2);
		DebugShapes.drawCircle(xx, yy, r-1);
		DebugShapes.drawCircle(xx, yy, r);
	}

	@Override
	public final void step() {
		final Vector pp = this.getPosition();
		final float xx = pp.x;
		final float yy = pp.y;
		// Incremented first, so the first step already tests a radius of speed / lifetime.
		this.ticks++;
		this.distance = this.speed * this.ticks * this.invLifetime;
		// Squared radius avoids a square root per candidate.
		final float rr = this.distance * this.distance;

		// check every body near the ring that has not been hit yet
		final List blobs = this.owner.getLevelView().
				queryRect(
					(int)xx, (int)yy,
					(int)this.distance+1,
					Layer.ENEMY
				);
		// The query is a square of half-size distance+1; the +1 covers the int truncation, and the
		// disk test below trims the corners.
		for (final Iterator it = blobs.iterator(); it.hasNext(); ) {
			final Body dd = (Body) it.next();
			// List scan, so cost grows with the number of spells already hit.
			if (hits.contains(dd)) {
				continue;
			}
			if (dd instanceof Spell) {
				final Spell ss = (Spell) dd;
				// Strict test against the whole disk, so a spell anywhere inside the radius
				// counts, not just on the ring.
				if (ss.getPosition().distanceSquaredTo(xx, yy) < rr) {
					this.hits.add(ss);
					this.onHit(ss);
				}
			}
		}
	}

	/** True while the effect has not yet reached its lifetime. */
	@Override
	public final boolean isActive() {
		// True while running; false once ticks reaches lifetime.
		return this.ticks < this.lifetime;
	}

}
