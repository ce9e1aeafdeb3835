/*
 * Holds one BinaryConverter, fixed at construction, for values of a single type.
 */
package app.util.binary;

/** Keeps the converter that values of one type are stored with. */
public class BinaryStore {
  private final BinaryConverter converter;

  public BinaryStore(final BinaryConverter converter) {
    this.converter = converter;
  }
}
