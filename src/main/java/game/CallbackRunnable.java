package game;

/**
 * Calls cancelLoad at whatever point the runnable is run.
 */
final class CallbackRunnable implements Runnable {
	private ScreenManager target;
	
	CallbackRunnable(ScreenManager target) {
		this.target = target;
	}
	
	@Override
	public final void run() {
		target.cancelLoad();
	}
}
