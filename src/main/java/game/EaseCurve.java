/*
 * Produces an animated float that runs a quadratic ease from a start value to a target, then a
 * sine wobble around the target that shrinks to nothing over holdFrames, then the plain target.
 * Callers advance once per frame and sample with a sub-frame fraction.
 */
package game;

import app.geometry.Mathf;

public final class EaseCurve {
	private int frame;
	private float from;
	private float to;
	private float velocity;
	private float totalFrames;
	private float easeFrames;
	private float invEaseFrames;
	private float invTotalFrames;
	private int frequency;

	/**
	 * Both frame counts are inverted here, so neither may be zero; frequency is set after reset,
	 * which leaves it alone.
	 */
	public EaseCurve(float easeFrames, float holdFrames, int frequency) {
		this.totalFrames = easeFrames + holdFrames;
		this.easeFrames = easeFrames;
		this.invEaseFrames = 1.0F / easeFrames;
		this.invTotalFrames = 1.0F / holdFrames;
		this.reset(0.0F, 1.0F);
		this.frequency = frequency;
	}

	public final void reset(float from, float to) {
		this.from = from;
		this.to = to;
		this.velocity = (to - from) * 0.14F;
		this.frame = 0;
	}

	public final void setTarget(float to) {
		if (to != this.to) {
			// A new target restarts the curve from its value one frame ahead, so motion continues
			// without a jump; repeating the same target changes nothing.
			this.from = this.sample(1.0F);
			this.to = to;
			if (to == 0.0F) {
				this.velocity = 0.0F;
			} else {
				this.velocity = (to - this.from) * 0.14F;
			}

			this.frame = 0;
		}
	}

	public final void scaleVelocity(float f) {
		this.velocity *= f;
	}

	public final void updateVelocity() {
		if (this.to == 0.0F) {
			this.velocity = 0.0F;
		} else {
			this.velocity = (this.to - this.from) * 0.14F;
		}
	}

	public final void advance() {
		++this.frame;
	}

	// eases in quadratically, then wobbles around the target until it settles
	public final float sample(float f) {
		float f1 = this.frame + f;
		float value;
		if (f1 > this.totalFrames) {
			value = this.to;
		} else if (f1 > this.easeFrames) {
			float f2 = (f1 - this.easeFrames) * this.invTotalFrames;
			// With to 1, velocity 0.14 and frequency 2, f2 0.125 gives a sine of 1, so 1.14 is
			// lerped an eighth of the way to 1, giving 1.1225.
			value = Mathf.lerp(f2, this.to + this.velocity * Mathf.sinDeg(360.0F * f2 * this.frequency), this.to);
		} else {
			float f2 = f1 * this.invEaseFrames;
			value = Mathf.lerp(f2 * f2, this.from, this.to);
		}

		return value;
	}
}
