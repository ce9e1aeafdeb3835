/*
 * A projectile spell whose cast adds a BallLightning at the cast point, moving along the aim
 * angle.
 */
package game;

import app.geometry.Mathf;

final class BallLightningType extends ProjectileAimer {

	BallLightningType(final String spellWord) {
		super(52, spellWord);
	}

	@Override
	public void castEffect(
			final GameContext game, 
			final Caster user,
			final float xx, 
			final float yy, 
			final float dd, 
			final float cd) {
		// Velocity of length cd along dd degrees; dd 0 gives (cd, 0) for the BallLightning.
		final float vx = cd * Mathf.cosDeg(dd);
		// dd 90 gives (0, cd).
		final float vy = cd * Mathf.sinDeg(dd);
		game.getLevelView().addEntity(
				new BallLightning(game, user, xx, yy, vx, vy));
	}

}
