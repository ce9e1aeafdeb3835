/*
 * Packs bit fields into bytes, holding the unfinished byte in pending until eight bits have
 * gathered.
 */
package app.util.io;

import java.io.ByteArrayOutputStream;

/**
 * Writes values of any bit width into memory, most significant bit first. Whole ints and longs are
 * big-endian, so a stream written with byte-wide fields only reads the same as a DataOutputStream's.
 * Example: writeBits(4, 0xA) then writeBits(12, 0x123) gives the bytes A1 23.
 */
public class BitOutputStream {
  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private int pending;
  private int pendingBits;

  /** Drops everything written so far. */
  public void reset() {
    bytes.reset();
    pending = 0;
    pendingBits = 0;
  }

  /** Writes the low {@code count} bits of {@code value} (count 1 to 32). */
  public void writeBits(final int count, final int value) {
    for (int i = count - 1; i >= 0; i--) {
      // Bits go in from bit count-1 down to bit 0, so only the low count bits of value are written
      // and higher ones are ignored.
      pending = (pending << 1) | ((value >>> i) & 1);
      if (++pendingBits == 8) {
        bytes.write(pending);
        pending = 0;
        pendingBits = 0;
      }
    }
  }

  /** Writes {@code value} as a two's complement number {@code count} bits wide. */
  public void writeSignedBits(final int count, final int value) {
    // The low count bits of a two's complement int are already its narrower form, so the unsigned
    // path writes it unchanged: -2 in 4 bits is 1110.
    writeBits(count, value);
  }

  public void writeInt(final int value) {
    writeBits(32, value);
  }

  public void writeLong(final long value) {
    writeBits(32, (int) (value >>> 32));
    writeBits(32, (int) value);
  }

  public void write(final byte[] data) {
    for (int i = 0; i < data.length; i++)
      writeBits(8, data[i]);
  }

  /** The bytes written so far; a partly filled last byte is padded with zero bits. */
  public byte[] toByteArray() {
    // Works on a copy so the pending byte is not flushed, and later writes continue the same
    // partial byte.
    final ByteArrayOutputStream copy = new ByteArrayOutputStream();
    final byte[] done = bytes.toByteArray();
    copy.write(done, 0, done.length);
    if (pendingBits > 0)
      copy.write(pending << (8 - pendingBits));
    return copy.toByteArray();
  }
}
