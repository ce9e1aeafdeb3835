/*
 * Holds one ScreenManager so that its leaveOptions call can be handed to other code as a Runnable
 * and performed whenever run is called.
 */
package game;

/**
 * Returns the screen manager from its option screen when run.
 */
final class OptionsBackAction
	implements Runnable {

	private ScreenManager owner;

	OptionsBackAction(ScreenManager owner) {
		this.owner = owner;
	}

        @Override
	public void run() {
		// The task only defers this call to whoever runs it.
		owner.leaveOptions();
	}

}
