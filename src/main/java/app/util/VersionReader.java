/*
 * Builds a Version from three consecutive ints read in major, minor, micro order.
 */
package app.util;

import app.util.binary.BinaryConverter;
import app.util.binary.BinaryReader;
import java.io.IOException;

final class VersionReader implements BinaryConverter {
  @Override
  public Object read(BinaryReader r) throws IOException {
    final int major = r.readInt();
    final int minor = r.readInt();
    final int micro = r.readInt();
    return new Version(major, minor, micro);
  }
}
