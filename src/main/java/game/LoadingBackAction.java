/*
 * Runnable holding one ScreenManager; each run calls its cancelLoad again.
 */
package game;

/**
 * Calls cancelLoad at whatever point the runnable is run.
 */
final class LoadingBackAction implements Runnable {
	private ScreenManager target;
	
	LoadingBackAction(ScreenManager target) {
		this.target = target;
	}
	
	@Override
	public final void run() {
		target.cancelLoad();
	}
}
