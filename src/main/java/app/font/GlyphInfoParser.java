package app.font;

import data.io.RecordInput;
import data.io.ValueReader;

import java.io.IOException;

final class GlyphInfoParser implements ValueReader {
    @Override
    public final Object read(RecordInput reader) throws IOException {
        // Arguments evaluate left to right, so the seven ints bind in file order.
        return new GlyphInfo(reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(),
                reader.readInt(), reader.readInt());
    }
}
