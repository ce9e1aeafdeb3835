package game;

import app.body.Body;
import app.body.Contact;
import app.body.PhysicsBody;
import app.body.poly.TexturedPoly;
import app.geometry.Vector;
import app.graphics.QuadBatch;

/**
 * Projectile that falls under gravity and explodes on its first contact, burning and pushing every
 * enemy within 100 units of the blast.
 */
public final class FireballSpell extends PhysicsBody implements Trackable {

	/**
	 * The element of every fire blast, the burning firefly's included.
	 */
	static final PlayerRef fireElement = new PlayerRef(Element2.FIRE);

	private int spriteIndex;

	private GameContext game;

	private TexturedPoly model;

	private Caster owner;

	private boolean active;

	public FireballSpell(GameContext game, Caster owner, float x, float y,
			float xv, float yv) {
		super(true);
		this.active = true;
		this.game = game;
		this.owner = owner;
		// Draw-order id from tile group 14, like the other staff balls.
		this.spriteIndex = ResourceIds.makeTileId(14, game.getSeed());
		this.model = game.getResourceManager().getObject(
				"spells/over/fireball.poly");
		this.setVertices(this.model.getVertices());
		this.setPosition(x, y);
		this.setVelocity(xv, yv);
		game.getEffects().playSoundAlias("fireball_release.wav");
	}

	@Override
	public final Caster getTrackingId() {
		return this.owner;
	}

	@Override
	public final int getContactType() {
		return this.spriteIndex;
	}

	/**
	 * Reports the active flag. It is cleared by the first contact or by falling below y 0.
	 */
	@Override
	public final boolean isStatic() {
		return this.active;
	}

	@Override
	public final void collideWith(Body other) {
		// Only the first contact counts, because active is cleared before the blast.
		if (this.active) {
			Contact pt = Body.createContact(this, other);
			if (pt != null) {
				float timeStep = pt.time;
				this.active = false;
				Vector selfPos = this.getPosition();
				Vector selfVel = this.getVelocity();

				// Moves the ball forward to the contact time, so the blast is centred where it hit.
				if (timeStep > 0) {
					selfPos.x = selfPos.x + selfVel.x * timeStep;
					selfPos.y = selfPos.y + selfVel.y * timeStep;
				}

				this.game.getEffects().playSoundAlias("fireball_explosion.wav");
				SpellDamage.damageEntitiesNear(this.game, selfPos.x, selfPos.y, this, fireElement);
			}
		}
	}

	@Override
	public final void step() {
		// Gravity is added before super.step, so it affects this step's movement.
		this.getVelocity().y += -0.48f;
		super.step();

		Vector selfPos = this.getPosition();

		if (selfPos.y < 0) {
			this.active = false;
		}

		// The swoosh loop is requested only while the ball is inside the focus rectangle.
		if (AudioManager2.focusRect.contains(selfPos.x, selfPos.y)) {
			this.game.getEffects().addVoice("fireball_swoosh_loop.wav", 100);
		}
	}

	@Override
	public final void render(float t) {
		QuadBatch.pushMatrix();

		Vector selfPos = this.getPosition();
		Vector selfVel = this.getVelocity();
		// Extrapolates by t, a fraction of a step, so drawing stays smooth between ticks.
		QuadBatch.translate(selfPos.x + selfVel.x * t, selfPos.y + selfVel.y * t);
		QuadBatch.rotate(this.getAngle2() + this.getAngle() * t);
		QuadBatch.setColorRgba(1, 1, 1, 1);
		this.model.getTexture().draw();

		QuadBatch.popMatrix();
	}

	@Override
	public final boolean isFinished() {
		return true;
	}

	@Override
	public final int getShapeType() {
		return Layer.PROJECTILE;
	}

	@Override
	public final int getShapeCount() {
		return Layer.TERRAIN | Layer.ENEMY;
	}

}
