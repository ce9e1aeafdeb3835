/*
 * Abstract base for stage parts that keeps the GameContext given at construction, exposed through
 * the final getGame, and leaves the four hooks to subclasses.
 */
package game;

/**
 * A stage-specific part that StateSwitcher runs for the current stage: update when the stage
 * starts, reset on every tick, animate below the battlefield and shift above it.
 */
public abstract class Component {

	private GameContext game;

	public Component(GameContext game) {
		this.game = game;
	}

	public final GameContext getGame() {
		return game;
	}

	public abstract void update();

	public abstract void reset();

	/**
	 * Both animate and shift take an interpolation value whose use is up to the subclass.
	 */
	public abstract void animate(float interpolation);

	public abstract void shift(float interpolation);

}
