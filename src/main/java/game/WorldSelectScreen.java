/*
 * Shows the kingdoms as a row of capsules one clip width apart, which the player swipes through
 * page by page. scrollX is the row's offset, running from minScroll (last kingdom) to maxScroll 0
 * (first). targetScroll is the page being eased toward. Touches go into a TouchSelector for button
 * hits and into two trackers for drag motion and release velocity. draw then moves every capsule
 * by scrollVelocity each step, by following the finger, absorbing a fling or easing toward the
 * target. The layout is rebuilt whenever the clip bounds change, and ease curves scale the
 * capsules and fade the arrows.
 */
package game;

import app.body.SpatialWorld;
import app.body.TileMapLoader;
import app.body.poly.TexturedPoly;
import app.geometry.Bounds;
import app.geometry.FloatBounds;
import app.geometry.Mathf;
import app.geometry.Vector;
import app.graphics.Color;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.texture.Image;
import app.util.ObjectUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WorldSelectScreen extends Scene {
	
	/**
	 * Clip bounds the layout was last built for; update compares them by reference with the
	 * current bounds to detect a change.
	 */
	private FloatBounds selectedStage;
	private SpatialWorld workspace;
	private List nodes;
	private float scrollX;
	/**
	 * Scroll range: maxScroll 0 centres the first kingdom and minScroll centres the last, one
	 * itemSpacing per kingdom.
	 */
	private int minScroll;
	private int maxScroll;
	/**
	 * Offset that snapping eases toward; getSelectedWorld derives the kingdom from it.
	 */
	private int targetScroll;
	private boolean snapping;
	private boolean dragging;
	private float scrollVelocity;
	/**
	 * Release velocity that the next draw adds to scrollVelocity once before zeroing it.
	 */
	private float pendingFling;
	private int itemSpacing;
	private Kingdom selectedWorld;
	private boolean snapDone;
	private WorldButton selectedNode;
	private PointerTracker velocityTracker;
	private MenuButton backButton;
	private TexturedPoly capsuleModel;
	private MenuButton leftArrow;
	private MenuButton rightArrow;
	private TouchSelector selector;
	/**
	 * Horizontal drift from the press until a drag began or the finger lifted; it is added to the
	 * release projection.
	 */
	private float dragOffset;
	private VelocityTracker touchTracker;
	private GameContext game;
	private static final float TWEEN_A_START, TWEEN_A_END, TWEEN_B_START,
			TWEEN_B_END;
	private Image backgroundTexture;
	EaseCurve pulseX;
	EaseCurve leftArrowX;
	EaseCurve rightArrowX;
	EaseCurve pulseY;
	EaseCurve leftArrowY;
	EaseCurve rightArrowY;
	private boolean settling;

	static {
		TWEEN_A_START = 6.0f;
		TWEEN_A_END = 25.199999f;
		TWEEN_B_START = 6.0f;
		TWEEN_B_END = 18.0f;
	}

	public WorldSelectScreen(final GameContext game) {
		this.nodes = new ArrayList();
		this.selectedWorld = null;
		this.touchTracker = new VelocityTracker();
		this.velocityTracker = new PointerTracker();
		this.pulseX = new EaseCurve(WorldSelectScreen.TWEEN_A_START,
				WorldSelectScreen.TWEEN_A_END, 2);
		this.leftArrowX = new EaseCurve(WorldSelectScreen.TWEEN_A_START,
				WorldSelectScreen.TWEEN_A_END, 2);
		this.rightArrowX = new EaseCurve(WorldSelectScreen.TWEEN_A_START,
				WorldSelectScreen.TWEEN_A_END, 2);
		this.pulseY = new EaseCurve(WorldSelectScreen.TWEEN_B_START,
				WorldSelectScreen.TWEEN_B_END, 2);
		this.leftArrowY = new EaseCurve(WorldSelectScreen.TWEEN_B_START,
				WorldSelectScreen.TWEEN_B_END, 2);
		this.rightArrowY = new EaseCurve(WorldSelectScreen.TWEEN_B_START,
				WorldSelectScreen.TWEEN_B_END, 2);
		this.game = game;
		this.workspace = new SpatialWorld(800, 480);
		this.selector = new TouchSelector();
		final TileMapLoader resources = game.getResourceManager();
		this.capsuleModel = resources
				.getObject("select_stage/world/world_capsule.poly");
		this.backgroundTexture = resources
				.loadImage("select_stage/background_jpeg.png");
		this.backButton = new WorldBackButton(this, game,
				resources.getObject("select_stage/back.poly"));
		this.leftArrow = new WorldLeftArrow(this, game,
				resources.getObject("select_stage/arrow_left.poly"));
		this.rightArrow = new WorldRightArrow(this, game,
				resources.getObject("select_stage/arrow_right.poly"));
	}

	/**
	 * Moves both pulse curves toward 0.8 while a touch is held, halving their velocity, or back to
	 * 1.0. updateVelocity runs on both before the targets change.
	 */
	private void setCapsuleSelected(final boolean selected) {
		this.pulseX.updateVelocity();
		this.pulseY.updateVelocity();
		if (selected) {
			this.pulseX.setTarget(0.8f);
			this.pulseY.setTarget(0.8f);
			this.pulseX.scaleVelocity(0.5f);
			this.pulseY.scaleVelocity(0.5f);
		} else {
			this.pulseX.setTarget(1.0f);
			this.pulseY.setTarget(1.0f);
		}
	}

	@Override
	public final void onHide() {
		super.onHide();
		this.dragging = false;
		this.selectedNode = null;
		this.selector.reset();
		this.touchTracker.clear();
		// Each curve is reset with 0 and 1, so the scale and arrow animations start afresh the
		// next time the screen shows.
		this.pulseX.reset(0.0f, 1.0f);
		this.leftArrowX.reset(0.0f, 1.0f);
		this.rightArrowX.reset(0.0f, 1.0f);
		this.pulseY.reset(0.0f, 1.0f);
		this.leftArrowY.reset(0.0f, 1.0f);
		this.rightArrowY.reset(0.0f, 1.0f);
	}

	/**
	 * Rebuilds only when the kingdom changes, using a null-safe equals, so repeated calls for the
	 * same kingdom keep the current scroll.
	 */
	public final void selectWorld(final Kingdom world) {
		if (!ObjectUtils.equalsNullSafe(this.selectedWorld, world)) {
			this.selectedWorld = world;
			this.rebuildNodes();
		}
	}

	/**
	 * Does nothing while the clip bounds are null. selectedWorld must be non-null, because its id
	 * sets the starting page.
	 */
	public final void rebuildNodes() {
		this.selectedStage = Letterbox.getClipBounds();
		if (this.selectedStage != null) {
			this.itemSpacing = Math.round(this.selectedStage.width);
			this.workspace.clearAll();
			this.workspace.setBounds(new Bounds(this.selectedStage));
			this.nodes.clear();
			final int centerY = Math.round(this.selectedStage.minY + 0.5f
					* this.selectedStage.height);
			final Iterator iterator = Kingdom.getAll().iterator();
			int n = 0;
			while (iterator.hasNext()) {
				final Kingdom world = (Kingdom) iterator.next();
				final WorldButton button = new WorldButton(this.game,
						world, this.capsuleModel);
				// Capsule k sits k spacings right of the clip centre: with a width of 800, the
				// third kingdom lands at minX + 1600 + 400.
				button.setPosition(
						this.selectedStage.minX + n + 0.5f
								* this.selectedStage.width,
						centerY);
				this.workspace.addEntity(button);
				this.nodes.add(button);
				n += this.itemSpacing;
			}
			// With three kingdoms and a spacing of 800, n ends at 2400, so minScroll is -1600, the
			// offset that centres the last capsule.
			this.minScroll = -n + this.itemSpacing;
			this.maxScroll = 0;
			// Kingdom ids are treated as 1-based pages: id 3 with a spacing of 800 starts at
			// -1600.
			this.scrollX = (this.targetScroll = -this.itemSpacing
					* (this.selectedWorld.getId() - 1));
			final Iterator iterator2 = this.nodes.iterator();
			while (iterator2.hasNext()) {
				((WorldButton) iterator2.next()).getPosition().x += this.targetScroll;
			}
			this.scrollVelocity = 0.0f;
			this.backButton.setPosition(
					Math.round(this.selectedStage.minX),
					Math.round(this.selectedStage.minY + 20.0f));
			this.workspace.addEntity(this.backButton);
			this.leftArrow
					.setPosition(Math.round(this.selectedStage.minX
							+ 85.0f), Math.round(this.selectedStage.minY
							+ 0.5f * this.selectedStage.height));
			this.workspace.addEntity(this.leftArrow);
			this.rightArrow
					.setPosition(Math.round(this.selectedStage.maxX
							- 85.0f), Math.round(this.selectedStage.minY
							+ 0.5f * this.selectedStage.height));
			this.workspace.addEntity(this.rightArrow);
			this.updateArrows();
			this.workspace.step();
			this.selector.bindScene(this.workspace);
		}
	}

	/**
	 * Scrolls by setting each capsule's x velocity; workspace.step in draw moves them, and scrollX
	 * is advanced by the same amount separately.
	 */
	private void applyScroll(final float velocity) {
		final Iterator iterator = this.nodes.iterator();
		while (iterator.hasNext()) {
			((WorldButton) iterator.next()).getVelocity().x = velocity;
		}
	}

	@Override
	public final void draw() {
		// scrollX and the capsules both move by the velocity set on the previous frame, which
		// keeps them in step.
		this.scrollX += this.scrollVelocity;
		this.workspace.step();
		if (this.dragging) {
			this.scrollVelocity = this.velocityTracker.advance().x;
			float leftOverflow = this.scrollX + this.scrollVelocity
					- this.minScroll;
			float rightOverflow = this.scrollX + this.scrollVelocity
					- this.maxScroll;
			// Past either end, motion is cut to a third so the row resists leaving its range: at a
			// minScroll of -1600, a step of -30 from -1590 becomes -9.9.
			if (leftOverflow < 0.0f || rightOverflow > 0.0f) {
				this.scrollVelocity *= 0.33f;
			}
			this.applyScroll(this.scrollVelocity);
		}
		// A fling from onRelease is applied once and capped at 120 per step. It turns snapping on,
		// but easing only begins on a later frame because of the else branch.
		if (this.pendingFling != 0.0f) {
			this.scrollVelocity += this.pendingFling;
			float leftOverflow = this.scrollX + this.scrollVelocity
					- this.minScroll;
			float rightOverflow = this.scrollX + this.scrollVelocity
					- this.maxScroll;
			if (leftOverflow < 0.0f || rightOverflow > 0.0f) {
				this.scrollVelocity *= 0.33f;
			}
			this.scrollVelocity = Mathf.clamp(this.scrollVelocity,
					-120.0f, 120.0f);
			this.applyScroll(this.scrollVelocity);
			this.pendingFling = 0.0f;
			if (!this.snapping) {
				this.snapping = true;
				this.snapDone = false;
			}
		} else if (this.snapping) {
			// ease toward the target page, with a minimum speed near the end
			final float remaining = this.targetScroll - this.scrollX;
			// Each step covers half the distance left, so 100 remaining gives a velocity of 50.
			// Under 2, it jumps the exact remainder and finishes on the next step.
			this.scrollVelocity = Mathf.clamp(0.5f * remaining,
					-120.0f, 120.0f);
			if (Math.abs(this.scrollVelocity) < 2.0f) {
				if (Math.abs(remaining) < 2.0f) {
					this.snapDone = remaining == 0.0f;
					this.scrollVelocity = remaining;
				} else {
					// Between 2 and 4 away, half the distance is under 2, so the speed is raised
					// to 2 toward the target: 3 remaining moves 2, leaving 1.
					this.scrollVelocity = Mathf.sign(remaining) * 2.0f;
				}
			}
			// Once finished, the capsules return to full scale and motion stops; applyScroll then
			// zeroes their velocity.
			if (this.snapDone) {
				this.setCapsuleSelected(false);
				this.snapDone = false;
				this.snapping = false;
				this.settling = false;
				this.scrollVelocity = 0.0f;
			}
			this.applyScroll(this.scrollVelocity);
		}
		// The arrows and all six curves advance every frame, whatever the scroll state.
		this.updateArrows();
		this.pulseX.advance();
		this.leftArrowX.advance();
		this.rightArrowX.advance();
		this.pulseY.advance();
		this.leftArrowY.advance();
		this.rightArrowY.advance();
	}

	/**
	 * Reads the page from targetScroll rather than scrollX, so it reports the destination during a
	 * snap: -1600 with a spacing of 800 gives index 2, the third kingdom, clamped into the list.
	 */
	public final Kingdom getSelectedWorld() {
		final int index = -Math
				.round((float) this.targetScroll / this.itemSpacing);
		final List worlds = Kingdom.getAll();
		return (Kingdom) worlds.get(Mathf.clamp(index, 0,
				worlds.size() - 1));
	}

	/**
	 * Returns 1 when the scroll is more than 200 right of the target, meaning a page toward the
	 * first kingdom, -1 when it is more than 200 left, and 0 otherwise.
	 */
	private int swipeDirection(final float scroll) {
		final float offset = scroll - this.targetScroll;
		return (offset > 200.0f) ? 1
				: ((offset < -200.0f) ? -1 : 0);
	}

	/**
	 * Moves the target one page in the given direction within the range and starts snapping; a
	 * direction of 0 keeps the target. The swipe sound plays only when the target is more than 50
	 * from where the row will be after this step's velocity.
	 */
	void snapByDirection(final int direction) {
		this.snapping = true;
		this.snapDone = false;
		if (direction > 0) {
			this.targetScroll = Mathf.clamp(this.targetScroll
					+ this.itemSpacing, this.minScroll, this.maxScroll);
		} else if (direction < 0) {
			this.targetScroll = Mathf.clamp(this.targetScroll
					- this.itemSpacing, this.minScroll, this.maxScroll);
		}
		if (Math.abs(this.targetScroll
				- (this.scrollX + this.scrollVelocity)) > 50.0f) {
			this.game.getEffects().playSoundAlias("ui_swipe.wav");
		}
		// settling keeps both arrows hidden until draw finishes the snap.
		this.settling = true;
		this.updateArrows();
	}

	@Override
	public final void reset() {
		super.reset();
		final Iterator iterator = this.nodes.iterator();
		while (iterator.hasNext()) {
			((WorldButton) iterator.next()).render(0.0f);
		}
	}

	/**
	 * Sets WorldButton's shared preview scale from the pulse curves, rebuilds if the bounds object
	 * changed, draws the background centred, then renders the world.
	 */
	@Override
	public final void update(final float interpolation) {
		WorldButton.setPreviewScale(
				this.pulseX.sample(interpolation),
				this.pulseY.sample(interpolation));
		final FloatBounds clipBounds = Letterbox.getClipBounds();
		// The comparison is by reference, so any new bounds object triggers a rebuild, which also
		// resets the scroll to the selected kingdom's page.
		if (clipBounds != this.selectedStage) {
			this.rebuildNodes();
		}
		// Blending is off only while the background draws.
		QuadBatch.disableBlending();
		final int round = Math.round(TitleMenuScreen.centerX(this.selectedStage)
				- this.backgroundTexture.halfWidth);
		final int round2 = Math.round(TitleMenuScreen.centerY(this.selectedStage,
				this.backgroundTexture)
				- this.backgroundTexture.halfHeight);
		QuadBatch.setColor(Color.WHITE);
		QuadBatch.pushMatrix();
		QuadBatch.translate(round, round2);
		this.backgroundTexture.draw();
		QuadBatch.popMatrix();
		QuadBatch.enableBlending();
		this.workspace.render(interpolation);
	}

	/**
	 * A null button means the touch has become a drag: the capsules shrink and button highlights
	 * clear. A hit leaves dragging off and remembers the capsule if it is a WorldButton, so onMove
	 * can tell when the finger leaves it.
	 */
	private void onSelect(final int x, final int y,
			final MenuButton button) {
		// Restarting the tracker here makes per-frame drag motion measured from this point.
		this.velocityTracker.reset(x, y);
		this.selectedNode = null;
		if (button == null) {
			this.dragging = true;
			this.setCapsuleSelected(true);
			this.selector.deactivate();
		} else {
			if (button instanceof WorldButton) {
				this.selectedNode = (WorldButton) button;
			}
			this.dragging = false;
		}
		this.updateArrows();
	}

	@Override
	public final void onPress(final int x, final int y,
			final int pointer, final int button) {
		// dragOffset is zeroed so a previous touch's drift cannot carry into this one.
		this.touchTracker.reset(x, y);
		this.dragOffset = 0.0f;
		this.selector.press(x, y);
		this.onSelect(x, y,
				this.selector.getSelected());
	}

	@Override
	public final void onRelease(final int x, final int y,
			final int pointer, final int button) {
		// The final point is sampled before velocity is computed, and the tracker is then cleared
		// for the next touch.
		this.touchTracker.pushSample(x, y);
		final Vector velocity = this.touchTracker.computeVelocity();
		final float velocityX = velocity.x;
		this.touchTracker.clear();
		this.velocityTracker.moveTo(x, y);
		// Projects where the row would end. With a target of -800, scrollX -700, scrollVelocity 0,
		// no drift and a velocity of 10, the fling is 198 and the projection -502. That is 298
		// past the target, so the row moves a page toward the first kingdom.
		final float fling = 19.800001f * velocityX;
		this.velocityTracker.jumpTo(x, y);
		if (this.dragging) {
			this.selector.drag(x, y);
		}
		if (!this.dragging) {
			this.dragOffset = this.velocityTracker.getDriftDelta().x;
		}
		final float projectedScroll = fling
				+ (this.scrollX + this.scrollVelocity + this.dragOffset);
		final int direction = this.swipeDirection(projectedScroll);
		// A decisive swipe cancels any button press before its release can fire.
		if (direction != 0) {
			this.selector.deactivate();
			this.setCapsuleSelected(true);
			this.snapByDirection(direction);
		}
		this.pendingFling = Mathf.clamp(velocityX, -250.0f, 250.0f);
		// Fires a tapped button only if nothing above has deactivated the selector.
		this.selector.release(x, y);
		// With no snap underway, the target becomes the page nearest the projection and snapping
		// heads there, so a short swipe settles back onto a page.
		if (!this.snapping) {
			this.targetScroll = Math.round(projectedScroll / this.itemSpacing)
					* this.itemSpacing;
			this.snapByDirection(this.swipeDirection(projectedScroll));
			this.selector.deactivate();
		}
		this.dragging = false;
		this.updateArrows();
	}

	@Override
	public final void onMove(final int x, final int y,
			final int pointer) {
		// Both trackers get every move: touchTracker for release velocity, and velocityTracker for
		// per-frame drag motion.
		this.touchTracker.appendSample(x, y);
		this.velocityTracker.moveTo(x, y);
		if (!this.dragging) {
			this.selector.drag(x, y);
			// leaving the pressed capsule or moving far enough turns the touch into a drag
			if ((this.selectedNode != null && this.selector
					.getSelected() != this.selectedNode)
					|| Math.abs(this.velocityTracker.getDeltaFromStart().x) > 55.0f) {
				// The drift measured before the drag began is kept and later added to the release
				// projection.
				this.dragOffset = this.velocityTracker.getDriftDelta().x;
				this.onSelect(x, y, null);
			}
		}
	}

	/**
	 * Both arrows hide while scroll is more than 200 off target or still settling. Each arrow
	 * needs more than half a page of room on its side. The leftArrowX/Y and rightArrowX/Y
	 * curves follow their arrow.
	 */
	void updateArrows() {
		// With a spacing of 800, the left arrow shows only when scrollX is below -400, so it is
		// hidden on the first kingdom; the right arrow needs scrollX above minScroll + 400.
		final int iPreviewArrows = (this.swipeDirection(this.scrollX) != 0 || this.settling) ? 1
				: 0;
		final boolean showLeftArrow = iPreviewArrows == 0
				&& this.scrollX < this.maxScroll - 0.5f * this.itemSpacing;
		this.leftArrowX.setTarget(showLeftArrow ? 1.0f : 0.0f);
		this.leftArrowY.setTarget(showLeftArrow ? 1.0f : 0.0f);
		this.leftArrow.setDisabled(!showLeftArrow);
		final boolean showRightArrow = iPreviewArrows == 0
				&& this.scrollX > this.minScroll + 0.5f * this.itemSpacing;
		this.rightArrowX.setTarget(showRightArrow ? 1.0f : 0.0f);
		this.rightArrowY.setTarget(showRightArrow ? 1.0f : 0.0f);
		this.rightArrow.setDisabled(!showRightArrow);
	}
}
