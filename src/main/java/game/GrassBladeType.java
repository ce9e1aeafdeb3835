/*
 * Spell type that adds a GrassBladeSpell at the aim point with the aim angle; LinearAimer receives
 * 150, the spell word, 19 and 420.
 */
package game;

final class GrassBladeType extends LinearAimer {

	GrassBladeType(final String spellWord) {
		super(150, spellWord, 19f, 420f);
	}

	@Override
	public void castEffect(
			final GameContext game,
			final Caster user,
			final float aimXX, 
			final float aimYY,
			final float aimDeg, 
			final float aimLen) {

		// Only the aim point and angle are used; aimLen is ignored.
		game.getLevelView().addEntity(new GrassBladeSpell(game, user, aimXX, aimYY, aimDeg));
	}
}
