/*
 * Decides when the aim tutorial hint appears: a single shared hint target is returned only after
 * enough resets have been counted since resetProgress and the session's active spell list is
 * non-empty.
 */
package game;

import app.geometry.Vector;

public final class AimHint extends TutorialHint {
	private static final Vector HINT_SIZE = new Vector(260.0F, 156.0F);
	private static final int HINT_DELAY = Math.round(15.0F);
	/**
	 * One HintTarget is shared by every AimHint; the static block sets its priority to 3 and its
	 * visible flag to false.
	 */
	private static final HintTarget HINT = new HintTarget("Swipe and hold to", "adjust your aim", HINT_SIZE, null, null);

	static {
		HINT.priority = 3;
		HINT.visible = false;
	}

	private int elapsed;

	public AimHint(GameContext game) {
		super(game);
	}

	@Override
	public final void resetProgress() {
		this.elapsed = 0;
	}

	@Override
	public final void reset() {
		super.reset();
		this.elapsed++;
	}

	@Override
	public final HintTarget findTarget() {
		// Needs more than 15 resets since resetProgress, so the 16th onward, and at least one
		// active enemy.
		return this.elapsed > HINT_DELAY && this.getGame().getLevel().getLevelState().getSession().getActiveSpells().size() > 0 ? HINT : null;
	}
}
