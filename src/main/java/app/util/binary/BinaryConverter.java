/*
 * Defines the single read step through which nested binary converters pull their values from one
 * shared BinaryReader.
 */
package app.util.binary;

import java.io.IOException;

/**
 * Reads one value from a binary stream. Converters combine: a ListCodec or MapReader reads its
 * elements through the converters it was built with.
 */
public interface BinaryConverter {
  Object read(BinaryReader in) throws IOException;
}
