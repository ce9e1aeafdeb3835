/*
 * Base for an aiming control driven by pointer positions. Subclasses supply the spell type,
 * setOffset, computeStep and a hit test. setTarget sets the anchor and starting position, lets the
 * subclass fill accel, saves the origin and calls update. update stores the pointer and applies
 * any vertical or horizontal bias, then marks the aim dirty. draw and renderTo recompute the aim
 * through computeAim only when it is dirty, then pass accel and the aim to the renderer or to the
 * spell type.
 */
package game;

import app.geometry.Mathf;
import app.geometry.Vector;

public abstract class SpringBody {

	private static final Vector scratch = new Vector();

	private Vector position = new Vector();

	private Vector offset = new Vector();

	private Vector accel = new Vector();

	private Vector origin = new Vector();

	private Vector anchor = new Vector();

	private Vector control = new Vector();

	private float baseAngle;

	private float maxAngleStep;

	private boolean dirty;

	private float smoothX;

	private float smoothY;

	private SpellCaster renderer;

	public SpringBody(SpellCaster renderer, float baseAngle, float maxAngleStep) {
		this.renderer = renderer;
		this.baseAngle = baseAngle;
		this.maxAngleStep = maxAngleStep;
	}

	public final void setTarget(int startX, int startY) {
		this.anchor.setXY(startX, startY);
		this.position.setXY(startX, startY);
		this.setOffset(this.position);
		// The subclass writes accel here; the horizontal bias later uses it as the end point of
		// the lerp from origin.
		this.computeStep(startX, this.accel);
		this.origin.set(this.position);
		this.update(startX, startY);
	}

	public boolean hasVerticalBias() {
		return false;
	}

	public boolean hasHorizontalBias() {
		return false;
	}

	public final void update(int x, int y) {
		this.control.setXY(x, y);

		this.offset.setXY(x, y);
		if (this.hasVerticalBias()) {
			float upDelta = y - this.anchor.y;
			// With vertical bias the position goes back to origin and the offset moves half as far
			// vertically: anchor y 100 and pointer y 140 give offset y 120.
			this.position.set(this.origin);
			this.offset.y += upDelta * 0.5f;
		}
		if (this.hasHorizontalBias()) {
			float startHeightDelta = this.anchor.y - this.origin.y;
			float currentHeightDelta = y - this.anchor.y;
			// The offset may not cross back past the anchor against the side where the origin
			// lies. t is the share of the origin-to-anchor distance covered: origin y 50, anchor y
			// 100 and pointer y 125 give t = 0.5, so the position is halfway from origin to accel.
			if (startHeightDelta > 0) {
				if (y < this.anchor.y) {
					this.offset.y = this.anchor.y;
				}
			} else {
				if (y > this.anchor.y) {
					this.offset.y = this.anchor.y;
				}
			}
			float t = Mathf.clamp(currentHeightDelta / startHeightDelta, 0, 1);
			this.position.x = Mathf.lerp(t, this.origin.x, this.accel.x);
			this.position.y = Mathf.lerp(t, this.origin.y, this.accel.y);
		}

		// Defers the computeAim call to the next draw or renderTo, so several updates in one frame
		// cost one recompute.
		this.dirty = true;
	}

	public abstract void computeStep(float t, Vector accel);

	public abstract void setOffset(Vector position);

	public abstract boolean isInside(float px, float py);

	public final void draw() {
		this.refresh();
		this.renderer.drawSpellIcon(this.getSpellType(), this.accel.x, this.accel.y,
				this.smoothX, this.smoothY);
	}

	private void refresh() {
		if (this.dirty) {
			this.dirty = false;
			this.getSpellType().computeAim(this.position, this.offset, this.baseAngle,
					this.maxAngleStep, scratch);
			// scratch is static and shared by all instances, so the result is copied out at once.
			this.smoothX = scratch.x;
			this.smoothY = scratch.y;
		}
	}

	public final void renderTo(GameContext app, float delta) {
		this.refresh();
		this.getSpellType().updateEffect(app, this.accel.x, this.accel.y, this.smoothX,
				this.smoothY, delta);
	}
	
	public abstract SpellType getSpellType();

}
