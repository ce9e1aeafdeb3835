/*
 * Reads a count-prefixed map into a HashMap and hands keys and values to two nested converters.
 */
package app.util.binary;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** A map: an int count followed by that many key/value pairs, key first. */
public class MapReader implements BinaryConverter {
  private final BinaryConverter keys;
  private final BinaryConverter values;

  public MapReader(final BinaryConverter keys, final BinaryConverter values) {
    this.keys = keys;
    this.values = values;
  }

  @Override
  public Map read(final BinaryReader in) throws IOException {
    final int count = in.readLength(32);
    final Map result = new HashMap(count * 2);
    for (int i = 0; i < count; i++) {
      // The key is read into a local first, so the stream order stays key then value; a repeated
      // key keeps the value read last.
      final Object key = keys.read(in);
      result.put(key, values.read(in));
    }
    return result;
  }
}
