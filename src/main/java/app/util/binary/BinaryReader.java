/*
 * Reads big-endian values from a byte array or a wrapped stream, and adds a length reader that
 * accepts three widths and rejects anything negative.
 */
package app.util.binary;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Big-endian reader for the engine's binary files (image packs, pck.txt, font glyph tables).
 * It reads straight from the stream it wraps and never buffers ahead, so a caller may go on
 * reading the underlying stream where this one stopped.
 */
public class BinaryReader extends DataInputStream {
  public BinaryReader(final byte[] data) {
    super(new ByteArrayInputStream(data));
  }

  public BinaryReader(final InputStream in) {
    super(in);
  }

  /**
   * Reads an unsigned length that is {@code bits} wide (8, 16 or 32 bits). A 16-bit length is
   * the same 2-byte convention as DataOutput.writeUTF. Example: bytes 00 0D give 13.
   */
  public int readLength(final int bits) throws IOException {
    // Each width reads exactly its own number of bytes, so the stream is left right after the
    // length.
    final int length;
    if (bits == 8)
      length = readUnsignedByte();
    else if (bits == 16)
      length = readUnsignedShort();
    else if (bits == 32)
      length = readInt();
    else
      throw new IllegalArgumentException("Unsupported length width: " + bits);
    // Only the 32-bit branch can go negative, because readInt is signed: bytes FF FF FF FF give -1
    // and fail here.
    if (length < 0)
      throw new IOException("Negative length: " + length);
    return length;
  }
}
