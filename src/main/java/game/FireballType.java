/*
 * Spell type whose cast adds a FireballSpell at the given point to the level view; ProjectileAimer
 * receives 50 and the spell word.
 */
package game;

import app.geometry.Mathf;

final class FireballType extends ProjectileAimer {

	FireballType(final String spellWord) {
		super(50, spellWord);
	}

	@Override
	public void castEffect(
			final GameContext game, 
			final Caster user,
			final float xx, 
			final float yy, 
			final float dd, 
			final float cd) {
		// Velocity of length cd along dd degrees; dd 180 gives (-cd, 0).
		final float vx = cd * Mathf.cosDeg(dd);
		final float vy = cd * Mathf.sinDeg(dd);
		game.getLevelView().addEntity(
				new FireballSpell(game, user, xx, yy, vx, vy));
	}

}
