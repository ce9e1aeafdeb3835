/*
 * Unpacks unsigned and two's complement bit fields from a byte array, with one bit cursor that
 * carries across calls.
 */
package app.util.io;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads values of any bit width from a byte array, most significant bit first; the counterpart of
 * {@link BitOutputStream}. Example: the bytes A1 23 read as readBits(4) = 0xA, then readBits(12) = 0x123.
 */
public class BitInputStream {
  private final byte[] data;
  private int bitPosition;

  public BitInputStream(final byte[] data) {
    this.data = data;
  }

  /** Reads {@code count} bits (1 to 32) as an unsigned number. */
  public int readBits(final int count) throws IOException {
    // The check runs before any bit is consumed, so a failed read leaves the cursor unmoved.
    if (bitPosition + count > data.length * 8)
      throw new EOFException("Read past the end of " + data.length + " bytes");
    int value = 0;
    for (int i = 0; i < count; i++) {
      // bitPosition >> 3 picks the byte and 7 - (bitPosition & 7) the bit within it, highest
      // first; position 10 is bit 5 of byte 1.
      final int bit = (data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1;
      value = (value << 1) | bit;
      bitPosition++;
    }
    return value;
  }

  /** Reads a two's complement number {@code count} bits wide. Example: 8 bits FF give -1. */
  public int readSignedBits(final int count) throws IOException {
    final int value = readBits(count);
    // Shifting the field to the top and back with the signed shift copies its top bit downward: 4
    // bits 1110 give -2.
    return count == 32 ? value : (value << (32 - count)) >> (32 - count);
  }

  public int readInt() throws IOException {
    return readBits(32);
  }
}
