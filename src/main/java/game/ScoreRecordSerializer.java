/*
 * Converts SavedScore objects to and from XML elements named score, with id, score and status
 * attributes.
 */
package game;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

final class ScoreRecordSerializer implements XmlConverter {
    @Override
    public final String typeName() {
        return "score";
    }

    @Override
    public final Object read(XmlElementReader reader) {
        SavedScore entry = new SavedScore();
        // Each attribute falls back to the fresh SavedScore's own field value when the reader
        // lacks it.
        entry.id = reader.getString("id", entry.id);
        entry.score = reader.getInt("score", entry.score);
        entry.status = reader.getInt("status", entry.status);
        return entry;
    }

    @Override
    public final void write(Object value, XmlElementWriter writer) {
        // Only SavedScore values are accepted; any other type throws ClassCastException.
        SavedScore entry = (SavedScore) value;
        writer.setString("id", entry.id);
        writer.setInt("score", entry.score);
        writer.setInt("status", entry.status);
    }
}
