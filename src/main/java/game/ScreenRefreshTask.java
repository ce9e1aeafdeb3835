package game;

/**
 * Returns the screen manager from its option screen when run.
 */
final class ScreenRefreshTask
	implements Runnable {

	private ScreenManager owner;

	ScreenRefreshTask(ScreenManager owner) {
		this.owner = owner;
	}

        @Override
	public void run() {
		// The task only defers this call to whoever runs it.
		owner.leaveOptions();
	}

}
