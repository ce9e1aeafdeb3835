/*
 * A thrown ball projectile owned by a Caster that falls under gravity, spins, pulses its alpha and
 * bursts once. The constructor loads the named poly, takes its vertices as the collision shape,
 * places the ball and plays the release sound. Each step adds gravity, lets the physics body move,
 * ends the ball once it drops below y = 0, and plays a looping swoosh while it is inside the sound
 * focus rectangle. The first contact with terrain or an enemy plays the explosion sound, turns the
 * ball inactive and calls burst. Burst spawns a LightningChain at the hit point.
 */
package game;

import app.body.Body;
import app.body.Contact;
import app.body.PhysicsBody;
import app.body.poly.TexturedPoly;
import app.geometry.Cycle;
import app.geometry.SineCycle;
import app.geometry.Vector;
import app.graphics.QuadBatch;
import java.util.ArrayList;

/**
 * Projectile that falls under gravity and bursts into a lightning chain on its first contact.
 * FireballSpell is the same ball with a fire blast.
 */
public class BallLightning extends PhysicsBody implements Trackable {

	private int spriteIndex;

	private GameContext game;

	private TexturedPoly model;

	private Caster owner;

	private Cycle motion;

	private boolean active;

	private String name;

	public BallLightning(GameContext game, Caster owner, float x, float y,
			float xv, float yv) {
		// The public constructor uses the ball_lightning assets and a SineCycle for the alpha.
		this(game, owner, x, y, xv, yv, "ball_lightning", new SineCycle(90, 0.3f, 0.7f, 15));
		// The spin shows in render, which rotates by angle plus angular velocity times t.
		this.setAngularVelocity(-100);
	}

	/**
	 * A staff ball of another spell: its poly is spells/over/<name>.poly, its sounds are
	 * <name>_release, _explosion and _swoosh_loop, and motion gives its alpha.
	 */
	BallLightning(GameContext game, Caster owner, float x, float y,
			float xv, float yv, String name, Cycle motion) {
		super(true);
		this.active = true;
		this.motion = motion;
		this.name = name;
		this.game = game;
		this.owner = owner;
		// makeTileId(14, seed) gives the value returned by getDrawOrder; getSeed draws a fresh id
		// from the stage each time, so every ball gets its own value and the stage must already be
		// loaded.
		this.spriteIndex = ResourceIds.makeTileId(14, game.getSeed());
		this.model = game.getResourceManager().getObject(
				"spells/over/" + name + ".poly");
		// The collision shape comes from the poly's own vertices, so a different poly file changes
		// what the ball hits.
		this.setVertices(this.model.getVertices());
		this.setPosition(x, y);
		this.setVelocity(xv, yv);
		game.getEffects().playSoundAlias(name + "_release.wav");
	}

	@Override
	public final Caster getTrackingId() {
		return this.owner;
	}

	@Override
	public final int getDrawOrder() {
		return this.spriteIndex;
	}

	@Override
	public final boolean isActive() {
		return this.active;
	}

	@Override
	public final void collideWith(Body other) {
		// Only an active ball handles contacts, so a ball that has burst or fallen below y = 0
		// ignores all later collisions.
		if (this.active) {
			Contact pt = Body.createContact(this, other);
			if (pt != null) {
				float timeStep = pt.time;
				// Cleared before the burst so that a second contact in the same step cannot
				// trigger a second explosion.
				this.active = false;
				Vector selfPos = this.getPosition();
				Vector selfVel = this.getVelocity();

				// Moves the local hit point forward to the moment of contact; with time 0.5 and
				// velocity (4, -2) the point shifts by (2, -1); a zero or negative time keeps the
				// current position.
				if (timeStep > 0) {
					selfPos.x = selfPos.x + selfVel.x * timeStep;
					selfPos.y = selfPos.y + selfVel.y * timeStep;
				}

				this.game.getEffects().playSoundAlias(
						this.name + "_explosion.wav");
				this.burst(selfPos);
			}
		}
	}

	/**
	 * The ball's work where it hit: a lightning chain from the enemy nearest the burst.
	 */
	void burst(Vector selfPos) {
				// attack enemies close to the blast radius of the ball
				ArrayList excluded = new ArrayList();

				// A new, empty excluded list is passed, so no enemy is ruled out; the search
				// starts from an AntActor placed at the hit point.
				Spell target = LightningChain.findNextTarget(new AntActor(this.game, selfPos.x,
						selfPos.y), excluded, this.game.getLevelView());
				LightningChain chain = new LightningChain(this.game, this.owner, selfPos.x,
						selfPos.y, target, 100, 5, false);
				// The chain joins the level view as its own entity and runs on its own after the
				// ball is gone.
				this.game.getLevelView().addEntity(chain);
	}

	@Override
	public final void step() {
		// Gravity is applied before super.step so the same tick's motion uses it; a y velocity of
		// 10 becomes 9.52 after one step.
		this.getVelocity().y += -0.48f;
		super.step();

		Vector selfPos = this.getPosition();

		// Falling below y = 0 ends the ball quietly, with no explosion and no burst.
		if (selfPos.y < 0) {
			this.active = false;
		}
		// The motion cycle advances once per tick; render reads it at the fraction t between
		// ticks.
		this.motion.advance();

		// The swoosh voice is added only while the ball is inside SoundPlayer.focusRect, so balls
		// off that area stay silent.
		if (SoundPlayer.focusRect.contains(selfPos.x, selfPos.y)) {
			this.game.getEffects().addVoice(this.name + "_swoosh_loop.wav",
					100);
		}
	}

	@Override
	public final void render(float t) {
		QuadBatch.pushMatrix();

		Vector selfPos = this.getPosition();
		Vector selfVel = this.getVelocity();
		// The drawn position is extrapolated from the velocity by t, so the ball moves smoothly
		// between physics steps.
		QuadBatch.translate(selfPos.x + selfVel.x * t, selfPos.y + selfVel.y
				* t);
		QuadBatch.rotate(this.getAngle() + this.getAngularVelocity() * t);
		// The motion cycle supplies only the alpha; the colour stays white.
		QuadBatch.setColorRgba(1, 1, 1, this.motion.valueAt(t));
		this.model.getTexture().draw();

		QuadBatch.popMatrix();
	}

	@Override
	public final boolean isFinished() {
		// Always true.
		return true;
	}

	@Override
	public final int getLayer() {
		return Layer.PROJECTILE;
	}

	@Override
	public final int getCollisionMask() {
		// The ball collides with terrain and enemies only.
		return Layer.TERRAIN | Layer.ENEMY;
	}

}
