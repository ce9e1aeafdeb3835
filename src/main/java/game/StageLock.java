package game;

/**
 * Time locks of stages. The stage list holds no release time, so every listed stage is already
 * playable.
 */
public final class StageLock {

	private StageLock() {
	}

	/**
	 * Milliseconds from nowMillis until the stage can be played, or 0 when it can be played now.
	 */
	public static long getRemainingTime(GroupIndex stage, long nowMillis) {
		return 0L;
	}

}
