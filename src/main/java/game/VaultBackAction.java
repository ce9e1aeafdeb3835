/*
 * Holds a ScreenManager and calls its leaveVault every time run is invoked.
 */
package game;

/**
 * Leaves the vault for the screen it was opened from when run.
 */
final class VaultBackAction implements Runnable {

	private ScreenManager screen;

	VaultBackAction(ScreenManager screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		this.screen.leaveVault();
	}

}
