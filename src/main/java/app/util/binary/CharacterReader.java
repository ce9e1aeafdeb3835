/*
 * Reads one big-endian 16-bit char and boxes it, so it fits the Object-returning converter
 * interface.
 */
package app.util.binary;

import java.io.IOException;

/** A Character stored as an unsigned 16-bit code unit. */
public class CharacterReader implements BinaryConverter {
  @Override
  public Object read(final BinaryReader in) throws IOException {
    return Character.valueOf(in.readChar());
  }
}
