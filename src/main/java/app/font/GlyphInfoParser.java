/*
 * Decodes one GlyphInfo from seven consecutive ints. Java evaluates arguments left to right, so
 * they are read as x, y, width, height, xOffset, yOffset, xAdvance.
 */
package app.font;

import app.util.binary.BinaryConverter;
import app.util.binary.BinaryReader;

import java.io.IOException;

final class GlyphInfoParser implements BinaryConverter {
    @Override
    public final Object read(BinaryReader reader) throws IOException {
        return new GlyphInfo(reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(),
                reader.readInt(), reader.readInt());
    }
}
