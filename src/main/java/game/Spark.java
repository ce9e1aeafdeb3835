/*
 * Models one trail particle: init places it at the origin of the current drawing matrix with a
 * random velocity added to the trail target's velocity, update advances it one tick under gravity,
 * and render draws it between ticks by extrapolating with dt.
 */
package game;

import app.graphics.Matrix3;
import app.graphics.QuadBatch;
import app.geometry.Mathf;

/** One spark in the trail. */
final class Spark {

	private TrailEffect owner; 
	int age;
	Matrix3 transform;

	/** Quad drawing parameters. */
	float u1, v1, u2, v2, u3, v3, alpha, scale;

	/** The Spark state. */
	float posX, posY, velX, velY, rotation, spin;

	/** Creates a new Spark. */
	Spark(TrailEffect owner) {
		this.owner = owner;
		this.age = TrailEffect.MAX_PARTICLES;
		this.transform = new Matrix3();
	}

	public final void init(
			final float u1, final float v1,
			final float u2, final float v2, 
			final float u3, final float v3,
			final float alpha,
			final float scale) {
		this.u1 = u1;		this.v1 = v1;
		this.u2 = u2;		this.v2 = v2;
		this.u3 = u3;		this.v3 = v3;

		this.alpha = alpha;
		this.scale = scale;

		this.age = 0;
		// Captures the current drawing matrix, so the spark keeps the placement it had when
		// spawned; render applies it after translating.
		QuadBatch.copyMatrixTo(this.transform);

		this.posX = 0f;
		this.posY = 0f;
		this.rotation = 0f;
		// A random speed below 1 in a random direction is added to the target's velocity.
		final float speed = Mathf.nextFloat(0f, 1f);
		final float angle = Mathf.nextFloat(0f, 360f);
		this.velX = this.owner.target.getVelocity().x + Mathf.cosDeg(angle) * speed;
		this.velY = this.owner.target.getVelocity().y + Mathf.sinDeg(angle) * speed;
		// Launches the spark 5 units faster along y and starts it 5 units lower.
		this.velY += 5;
		this.posY -= 5;

		this.spin = Mathf.nextFloat(-4f, +4f);
	}

	/** Advances the spark by one tick, with gravity. */
	void update() {
		this.age++;
		this.posX += this.velX;
		this.posY += this.velY;
		// Gravity of 0.48 per tick; for example, velY 5 becomes 4.52 after one update.
		this.velY += -0.48f;
		this.rotation += this.spin;
	}

	/** Draws the spark, interpolated by dt. */
	void render(final float dt) {
		QuadBatch.pushMatrix();
		// Extrapolates a partial tick using the current velocity, without applying gravity.
		QuadBatch.translate(this.posX + this.velX * dt, this.posY + this.velY * dt);
		QuadBatch.multiplyMatrix(this.transform);
		QuadBatch.rotate(this.rotation + this.spin * dt);
		QuadBatch.drawQuad(this.u1, this.v1, this.u2, this.v2, this.u3, this.v3, this.alpha, this.scale);
		QuadBatch.popMatrix();
	}

}
