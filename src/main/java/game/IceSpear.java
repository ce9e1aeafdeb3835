package game;

import app.body.Body;
import app.body.PhysicsBody;
import app.body.poly.TexturedPoly;
import app.geometry.Cycle;
import app.geometry.Mathf;
import app.geometry.SineCycle;
import app.geometry.Vector;
import app.graphics.QuadBatch;
import app.texture.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * A projectile that pierces targets and leaves a trail of snowflakes.
 *
 * <ul>
 *   <li><b>Pierce</b> &mdash; each target is hit once; a target that
 *       does not let the spear through stops it</li>
 *   <li><b>Gravity</b> &mdash; applies {@code -0.48f} downward
 *       per tick</li>
 *   <li><b>Despawn</b> &mdash; falling below {@code -46} or
 *       being stopped by a target</li>
 *   <li><b>Snowflakes</b> &mdash; 10 snowflake sprites drifting
 *       behind the spear</li>
 * </ul>
 *
 * <p>Spear visual: {@code spells/over/ice_spear.poly}.
 */
public final class IceSpear extends PhysicsBody implements Trackable {

	// ---------------------------------------------------------------
	// Pierce / collision state
	// ---------------------------------------------------------------

	private boolean alive = true;   // false once the spear can no longer hit anything
	/**
	 * Each body is handled at most once, whether or not it is a Spell.
	 */
	private List targetsHit;   // targets already hit
	private int ticks;       // tick count since spawn

	// ---------------------------------------------------------------
	// Rendering / visual effects
	// ---------------------------------------------------------------

	private TexturedPoly spearModel;
	private int layer;
	private static Image snowflakeImage;  // shared snowflake sprite (lazy-loaded)
	private float[] flakeX = new float[10];
	private float[] flakeY = new float[10];
	private float[] flakeVX = new float[10];
	private float[] flakeVY = new float[10];
	private int[] flakeAge = new int[10];  // per-snowflake age (ticks)
	private Cycle swayEase = new SineCycle(90f, 0.6f, 1f, 15f);  // opacity of the spear

	private static final int SHARD_LIFETIME = Math.round(9.900001f);
	private static final float INV_SHARD_LIFETIME = 1f / SHARD_LIFETIME;

	// ---------------------------------------------------------------
	// Delegation / dependencies
	// ---------------------------------------------------------------

	private GameContext game;
	private Caster caster;
	private static final Vector scratchVector = new Vector();

	static private final DamageType ICE_EFFECT = new DamageType(Element.ICE);

	// ---------------------------------------------------------------
	// Construction
	// ---------------------------------------------------------------

	public IceSpear(GameContext game, Caster caster, float x, float y, float vx, float vy) {
		super(true);
		this.game = game;
		this.caster = caster;

		this.targetsHit = new ArrayList();
		this.layer = ResourceIds.makeTileId(13, game.getSeed());

		this.spearModel = game.getResourceManager().getObject("spells/over/ice_spear.poly");
		this.setVertices(this.spearModel.getVertices());

		this.setPosition(x, y);
		this.setVelocity(vx, vy);
		this.setAngle(Mathf.angle(this.getVelocity()));

		game.getEffects().playSoundAlias("ice_spear_release.wav");

		for (int i = 0; i < flakeX.length; i++) {
			this.resetShard(i);
			// Stagger by spacing their ages evenly across lifetime
			int staggeredAge = Math.round(SHARD_LIFETIME * i * 0.1f);
			// SHARD_LIFETIME rounds to 10, so flake i starts aged i ticks and is moved back by i *
			// 0.5 of the velocity. Flake 4, for example, starts 2 * vx behind.
			flakeX[i] -= (staggeredAge - flakeAge[i]) * 0.5f * vx;
			flakeY[i] -= (staggeredAge - flakeAge[i]) * 0.5f * vy;
			flakeAge[i] = staggeredAge;
		}

		// Shared by all spears, loaded once
		if (snowflakeImage == null) {
			// Loaded once by the first spear; all later spears share it.
			snowflakeImage = game.getResourceManager().loadImage("spells/over/snowflake.png");
		}
	}

	// ---------------------------------------------------------------
	// Trackable
	// ---------------------------------------------------------------

	@Override
	public Caster getTrackingId() {
		return this.caster;
	}

	// ---------------------------------------------------------------
	// Shape / collision
	// ---------------------------------------------------------------

	@Override
	public int getDrawOrder() {
		return this.layer;
	}

	/**
	 * True while the spear can still hit targets.
	 */
	@Override
	public boolean isActive() {
		return this.alive;
	}

	@Override
	public void collideWith(Body other) {
		if (this.alive) {
			if (!this.targetsHit.contains(other)) {
				if (Body.createContact(this, other) != null) {
					if (other instanceof Spell) {
						this.game.getEffects().addCombo(SoundPlayer.shootGroup, "ice_spear_pierce.wav");

						Spell target = (Spell) other;
						target.push(Mathf.angle(this.getVelocity()), 0.8f);
						// A target that refuses the hit stops the spear; it is still recorded
						// below, so it is never hit twice.
						if (!target.applyHit(this, 100, this.getVelocity().x, this.getVelocity().y, ICE_EFFECT)) {
							this.alive = false;
						}
					}
					// Non-target contacts are recorded too, so each is handled only once.
					this.targetsHit.add(other);
				}
			}
		}
	}

	// ---------------------------------------------------------------
	// Physics / update
	// ---------------------------------------------------------------

	@Override
	public void step() {
		super.step();
		this.ticks++;

		Vector position = this.getPosition();
		this.getVelocity().y += -0.48f; // gravity

		// Turn the spear toward its direction of travel.
		float targetAngle = Mathf.atan2Deg(this.getVelocity().y, this.getVelocity().x);
		// Turns toward the direction of travel by at most half the speed in degrees per tick,
		// never past it. At speed 6 the step is up to 3 degrees, or 2 if only 2 remain. At speed 1
		// or below the angular velocity is left unchanged.
		float ang = Mathf.wrapDegrees(targetAngle - this.getAngle());
		float sign = Mathf.sign(ang);

		float speed = this.getVelocity().length();
		if (speed > 1f) {
			sign *= speed * 0.5f;
			this.setAngularVelocity(Math.abs(sign) > Math.abs(ang) ? ang : sign);
		}

		// Despawn when falling off screen
		if (position.y < -46) {
			this.alive = false;
		}

		// Tick snowflake ages
		for (int i = 0; i < this.flakeX.length; i++) {
			this.flakeAge[i]++;
			// Each flake lives 10 ticks, then respawns behind the spear.
			if (this.flakeAge[i] == SHARD_LIFETIME) {
				this.resetShard(i);
			}
		}

		this.swayEase.advance();

		if (SoundPlayer.focusRect.contains(position.x, position.y)) {
			game.getEffects().addVoice("ice_spear_swoosh_loop.wav", 100);
		}
	}

	// ---------------------------------------------------------------
	// Snowflake management
	// ---------------------------------------------------------------

	/** Resets a snowflake at idx to a random position behind the spear. */
	private void resetShard(int idx) {
		float t = Mathf.nextFloat(1f);
		// t picks a spot from -10 to 38 units along the spear axis.
		scratchVector.x = -10 + 48 * t;
		scratchVector.y = Mathf.nextFloat(-1f, 1f) * Mathf.lerp(t, 8, 0);
		scratchVector.rotateInPlace(getAngle());
		// The scratch vector is static, so this must not overlap another spear's reset.
		scratchVector.addInPlace(this.getPosition());

		flakeX[idx] = scratchVector.x;
		flakeY[idx] = scratchVector.y;
		// Flakes drift at 15% of the spear's velocity at respawn.
		flakeVX[idx] = this.getVelocity().x * 0.15f;
		flakeVY[idx] = this.getVelocity().y * 0.15f;
		flakeAge[idx] = 0;
	}

	// ---------------------------------------------------------------
	// Rendering
	// ---------------------------------------------------------------

	@Override
	public void render(float alpha) {
		// Spear model
		QuadBatch.pushMatrix();

		Vector pos = this.getPosition();
		Vector vel = this.getVelocity();
		// Extrapolates one alpha fraction of a tick along the velocity.
		float x = pos.x + vel.x * alpha;
		float y = pos.y + vel.y * alpha;

		QuadBatch.translate(x, y);
		QuadBatch.rotate(this.getAngle() + this.getAngularVelocity() * alpha);
		QuadBatch.setColorRgba(1, 1, 1, this.swayEase.valueAt(alpha));
		this.spearModel.getTexture().draw();

		QuadBatch.popMatrix();

		// Snowflake particles
		for (int i = 0; i < this.flakeX.length; i++) {
			QuadBatch.pushMatrix();

			float age = this.flakeAge[i] + alpha;
			// Fades from 1 at age 0 to 0 at age 10.
			float fade = 1f - INV_SHARD_LIFETIME * age;
			QuadBatch.setColorRgba(fade, fade, fade, 0);

			x = this.flakeX[i] + this.flakeVX[i] * age;
			y = this.flakeY[i] + this.flakeVY[i] * age;

			QuadBatch.translate(x, y);
			QuadBatch.translate(-snowflakeImage.halfWidth, -snowflakeImage.halfHeight);
			snowflakeImage.draw();

			QuadBatch.popMatrix();
		}
	}

	// ---------------------------------------------------------------
	// Spell interface
	// ---------------------------------------------------------------

	@Override
	public int getLayer() {
		return Layer.PROJECTILE;
	}

	@Override
	public int getCollisionMask() {
		return Layer.ENEMY | Layer.TERRAIN;
	}

	/** Always true. */
	@Override
	public boolean isFinished() {
		return true;
	}
}
