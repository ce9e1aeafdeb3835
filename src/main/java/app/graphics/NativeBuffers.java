package app.graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class NativeBuffers {
  /** Allocates a new direct {@link ByteBuffer} with native byte order. */
  public static ByteBuffer allocateNativeBuffer(final int size) {
    // Native order lets the float and short views be read exactly as written.
    return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
  }
}
