/*
 * Marks a spell's owner as the player or not.
 */
package game;

public final class Caster {

	private final boolean player;

	public Caster(boolean player) {
		this.player = player;
	}

}
