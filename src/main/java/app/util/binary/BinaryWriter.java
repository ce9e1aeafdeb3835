/*
 * Collects big-endian writes in an in-memory buffer and returns them as a byte array.
 */
package app.util.binary;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Big-endian writer into memory; the counterpart of {@link BinaryReader}. */
public class BinaryWriter extends DataOutputStream {
  public BinaryWriter() {
    super(new ByteArrayOutputStream());
  }

  /** Everything written so far. */
  public byte[] toBytes() throws IOException {
    // Flushes first so any pending output reaches the buffer before it is copied.
    flush();
    return ((ByteArrayOutputStream) out).toByteArray();
  }
}
