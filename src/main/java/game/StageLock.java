/*
 * Computes how long a time-locked stage stays closed, measured in milliseconds and never negative.
 */
package game;

/**
 * Time locks of stages: a stage list entry may give the time at which the stage is released.
 */
public final class StageLock {

	private StageLock() {
	}

	/**
	 * Milliseconds from nowMillis until the stage can be played, or 0 when it can be played now.
	 */
	public static long getRemainingTime(GroupIndex stage, long nowMillis) {
		// For example, a release of 5000 with nowMillis 3000 gives 2000, and with nowMillis 7000
		// it gives -2000, which is clamped to 0.
		return Math.max(0L, stage.release - nowMillis);
	}

}
