package app.util;

/**

  Abstraction for a clock in the app we can sample time from. The default
  implementation is based on wall-clock time in milliseconds, and the clock
  can be replaced.

***/

public class AppClock {
  /** Reads the current elapsed time of the app clock. */
  public static double now() {
    return clock.getElapsed();
  }

  /** Replaces the clock with the given one, which continues counting from the
      current elapsed time. */
  public static synchronized void setClock(final OffsetTimer nextClock) {
    final double prevTime = clock.getElapsed();
    // The new clock is offset to the old elapsed value first, so now() continues without a jump.
    nextClock.setElapsed(prevTime);

    clock = nextClock;

    // Report large jumps in time
    final double newTime = clock.getElapsed();
    // A change of more than 5 units, which are milliseconds for the default clock, is logged. If
    // logging fails, the message goes to stderr.
    if (Math.abs(newTime - prevTime) > 5) 
      try {
        logger.error("Unexpected timer jump: " + prevTime + " -> " + newTime);
      } catch (Throwable t) {
        System.err.println("[LOG ERROR] Unexpected timer jump: " + prevTime + " -> " + newTime);
      }
  }

  private static OffsetTimer clock = new MillisTimer();
  static {
    // Elapsed time is 0 when the class loads.
    clock.setElapsed(0);
  }
  private static final com.google.code.microlog4android.Logger logger = com.google.code.microlog4android.LoggerFactory.getLogger(AppClock.class);
}
