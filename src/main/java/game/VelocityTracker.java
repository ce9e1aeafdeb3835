package game;

import app.geometry.Vector;
import app.util.AppClock;
import app.util.DoubleRingBuffer;

/**
 * Tracks recent finger positions to estimate the velocity of a drag.
 */
public final class VelocityTracker {
	private DoubleRingBuffer xHistory = new DoubleRingBuffer(64), yHistory = new DoubleRingBuffer(64),
			timeHistory = new DoubleRingBuffer(64);
	private int count = 0;

	private static final Vector velocity = new Vector();

	public final void clear() {
		count = 0;
		xHistory.clear();
		yHistory.clear();
		timeHistory.clear();
	}

	private void addSample(int x, int y) {
		count = Math.min(64, count + 1);
		xHistory.add(x);
		yHistory.add(y);
		timeHistory.add(AppClock.now());
	}

	public final void reset(int x, int y) {
		clear();
		addSample(x, y);
	}

	public final void appendSample(int x, int y) {
		addSample(x, y);
	}

	public final void pushSample(int x, int y) {
		addSample(x, y);
	}

	/**
	 * Returns one shared static vector, overwritten on every call.
	 */
	public final Vector computeVelocity() {
		velocity.x = 0;
		velocity.y = 0;

		// Ignore points older than 250ms
		final double now = AppClock.now();
		int n = count;
		// Index 0 is treated as the newest sample and n - 1 as the oldest. Samples more than 250
		// ms old are dropped from the oldest end.
		while (n > 0 && now - timeHistory.get(n - 1) > 250) {
			n--;
		}

		// Figure out the how fast the finger was moving over those last points
		if (n > 0) {
			double oldestTime = timeHistory.get(n - 1);
			double x1 = xHistory.get(n - 1);
			double y1 = yHistory.get(n - 1);
			double x2 = xHistory.get(0);
			double y2 = yHistory.get(0);

			double dt = now - oldestTime;
			if (dt > 1) {
				// 30 FPS
				dt = dt * 30.0 / 1000.0;
				velocity.x = (float) ((x2 - x1) / dt);
				velocity.y = (float) ((y2 - y1) / dt);
			}
		}

		return velocity;
	}
}
