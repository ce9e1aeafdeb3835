/*
 * Spell type whose cast adds an IceSpear at the given point to the level view; ProjectileAimer
 * receives 51 and the spell word.
 */
package game;

import app.geometry.Mathf;

final class IceSpearType extends ProjectileAimer {

	IceSpearType(final String spellWord) {
		super(51, spellWord);
	}

	@Override
	public void castEffect(
			final GameContext game, 
			final Caster user,
			final float xx, 
			final float yy, 
			final float dd, 
			final float cd) {
		// Velocity of length cd along dd degrees; dd 90 gives (0, cd).
		final float vx = cd * Mathf.cosDeg(dd);
		final float vy = cd * Mathf.sinDeg(dd);
		game.getLevelView().addEntity(new IceSpear(game, user, xx, yy, vx, vy));
	}

}
