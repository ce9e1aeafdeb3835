/*
 * Spell type whose cast adds a MeteorSpell at the given point to the level view; LinearAimer
 * receives 101, the spell word and 35.
 */
package game;

import app.geometry.Mathf;

final class MeteorType extends LinearAimer {

	MeteorType(final String spellWord) {
		super(101, spellWord, 35f);
	}

	@Override
	public void castEffect(
			final GameContext game, 
			final Caster user,
			final float xx, 
			final float yy, 
			final float dd, 
			final float cd) {
		// Velocity of length cd along dd degrees for the MeteorSpell.
		final float vx = cd * Mathf.cosDeg(dd);
		final float vy = cd * Mathf.sinDeg(dd);
		game.getLevelView().addEntity(new MeteorSpell(game, user, xx, yy, vx, vy));
	}

}
