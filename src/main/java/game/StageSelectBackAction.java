/*
 * Stores a ScreenManager and calls it only when run, so the back step can be kept as an action.
 */
package game;

/**
 * Leaves stage select for world select when run.
 */
final class StageSelectBackAction implements Runnable {

	private ScreenManager screen;

	StageSelectBackAction(ScreenManager screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		this.screen.leaveStageSelect();
	}

}
