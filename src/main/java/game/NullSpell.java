/*
 * Gives a spell word a spell that does nothing: it is built with zero values, and casting it has
 * no effect.
 */
package game;

/** The representation of an empty spell. */
final class NullSpell extends LinearAimer {

	NullSpell(final String spellWord) {
		super(0, spellWord, 0f);
	}

	@Override
	public void castEffect(
			final GameContext game, 
			final Caster user,
			final float xx, 
			final float yy, 
			final float dd, 
			final float cd) {
	}
}
