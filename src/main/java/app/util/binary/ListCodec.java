/*
 * Reads a length-prefixed list and hands each element to a nested converter.
 */
package app.util.binary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A list: an int count followed by that many elements, each read by the element converter. */
public class ListCodec implements BinaryConverter {
  private final BinaryConverter element;

  public ListCodec(final BinaryConverter element) {
    this.element = element;
  }

  @Override
  public List read(final BinaryReader in) throws IOException {
    // readLength checks the 32-bit count, so a negative count throws IOException before any
    // element is read.
    final int count = in.readLength(32);
    final List result = new ArrayList(count);
    for (int i = 0; i < count; i++)
      result.add(element.read(in));
    return result;
  }
}
