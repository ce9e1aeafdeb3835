package app.util;

import app.geometry.Mathf;

/**

Ring buffer for some kind of object, holding 256 entries.
`write` and `read` advance the index; `peek` can be used to
inspect an arbitrary memory location without moving the index.

*/

public final class ObjectRingBuffer {
  public ObjectRingBuffer() {
    if (!Mathf.isPowerOfTwo(256))
      throw new RuntimeException("Buffer size (" + 256 + ") is not a power of 2");

    // 256 - 1. ANDing with it wraps the index from 255 back to 0.
    this.bufferMask = 255;
    this.index = 0;

    this.buffer = new Object[256];
  }

  /** Returns the value at the current position, and advances
      the ring one step. */
  public final Object read() {
    // Uses the same index as write, so a read just after a write returns the slot after the
    // written one.
    final Object val = this.buffer[this.index];
    this.index = (this.index+1) & this.bufferMask;
    return val;
  }

  /** Records the value, and advances the ring one step forward,
      ready to overwrite its least recent value. */
  public final void write(Object val) {
    this.buffer[this.index] = val;
    this.index = (this.index+1) & this.bufferMask;
  }

  /** Peeks the n'th value back from the most recent position
        without advancing. */
  public final Object peek(int pos) {
    // Adding the length keeps the sum non-negative before masking. With index 0 and pos 0 this
    // reads slot 255, the last written.
    return this.buffer[(this.buffer.length + this.index - 1 - pos) & this.bufferMask];
  }

  private Object[] buffer;

  private int bufferMask;  // Bit mask for fast modulus

  private int index;
}
