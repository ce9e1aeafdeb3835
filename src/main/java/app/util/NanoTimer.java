/*
 * Monotonic millisecond timer; OffsetTimer's offset hides nanoTime's arbitrary origin.
 */
package app.util;

public final class NanoTimer extends OffsetTimer {
  @Override
  public final double currentTime() {
    return System.nanoTime() / 1000000.0;
  }
}
