package game;

/**
 * Spell at (x, y) shaped by the ant polygon. advance does nothing here.
 */
public final class AntActor extends Spell {
	public AntActor(final GameContext game, final float x,
			final float y) {
		super(game, x, y, true, game
				.getResourceManager().getObject("skeleton/ant.poly"));
	}

	@Override
	public final void advance() {
	}
}
