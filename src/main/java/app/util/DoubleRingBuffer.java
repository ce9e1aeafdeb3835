package app.util;

import app.geometry.Mathf;

/**
  Ring buffer for storing some time series of scalar values. Only stores one direction,
  always recording forwards and reading backwards; delay 0 is the latest value.

  Only `add` advances the index; `get` reads without moving it.
*/

public final class DoubleRingBuffer {
  /**
   * bufferSize must be a power of two so masking with size - 1 wraps the index.
   */
  public DoubleRingBuffer(final int bufferSize) {
    if (!Mathf.isPowerOfTwo(bufferSize))
      throw new RuntimeException("Buffer size (" + bufferSize + ") is not a power of 2");

    this.bufferMask = bufferSize - 1;
    this.index = 0;

    this.buffer = new double[bufferSize];
  }

  /** Adds a value at the most recent position. */
  public final void add(double val) {
    buffer[index] = val;

    // Wraps around to 0 since the buffer size is a power of 2.
    index = (index + 1) & bufferMask;
  }

  /** Returns the n'th value backwards; e.g. delay 0 is the most recent value, delay 1 the
      one before that etc. */
  public final double get(final int delay) {
    // With size 8 and index 3, delay 0 reads slot 2 and delay 3 reads (8 + 3 - 1 - 3) & 7 = 7.
    // Delays of size or more wrap to newer values.
    return buffer[(buffer.length + index - 1 - delay) & bufferMask];
  }

  /** Empty out the entire buffer. */
  public final void clear() {
    // After this, get returns 0 for every delay.
    index = 0;
    for (int i = 0, count = buffer.length; i < count; ++i)
      buffer[i] = 0;
  }

  private final double[] buffer;
  private final int bufferMask;  // Bit mask for fast modulus
  private int index;
}
