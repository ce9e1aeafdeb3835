package app.util;

public abstract class OffsetTimer {

  /** Set an elapsed value (maybe loaded from a save) so that we can keep counting
      from there. */
  public final void setElapsed(double val) {
    // With the clock at 1000 and val 40 this stores 960, so getElapsed returns 40 now and keeps
    // counting from there.
    this.elapsedOffset = currentTime() - val;
  }

  /** Read the elapsed value, e.g. for saving purposes. */
  public final double getElapsed() {
    return currentTime() - this.elapsedOffset;
  }

  /** Read the current clock time (without regard to any offset set). */
  protected abstract double currentTime();

  /** Clock time at which the elapsed value is 0. */
  private double elapsedOffset;
}
