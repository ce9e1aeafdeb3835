/*
 * BallLightning subtype that differs only in its texture name, its SineCycle and its burst. burst
 * passes the blast point to SpellDamage.damageEntitiesNear together with the spell itself and the
 * shared fire DamageType.
 */
package game;

import app.geometry.SineCycle;
import app.geometry.Vector;

/**
 * Staff ball that falls under gravity and explodes on its first contact, burning and pushing every
 * enemy within 100 units of the blast. It flies as BallLightning does, unlit and without spin.
 */
public final class FireballSpell extends BallLightning {

	/**
	 * The element of every fire blast, the burning firefly's included.
	 */
	static final DamageType fireElement = new DamageType(Element.FIRE);

	private GameContext game;

	public FireballSpell(GameContext game, Caster owner, float x, float y,
			float xv, float yv) {
		super(game, owner, x, y, xv, yv, "fireball", new SineCycle(90, 1, 1, 15));
		// The game is kept here as well because burst needs it for the damage call.
		this.game = game;
	}

	@Override
	final void burst(Vector at) {
		SpellDamage.damageEntitiesNear(this.game, at.x, at.y, this, fireElement);
	}

}
