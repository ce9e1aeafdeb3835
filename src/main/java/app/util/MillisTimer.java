/*
 * Wall-clock millisecond timer, the default clock of AppClock.
 */
package app.util;

public final class MillisTimer extends OffsetTimer {
  @Override
  public final double currentTime() {
    return System.currentTimeMillis();
  }
}
