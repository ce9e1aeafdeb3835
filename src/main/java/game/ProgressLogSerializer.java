/*
 * Converts a Leaderboard to and from XML as a format version, a playtime tick count and a list of
 * saved scores. Reading starts from a fresh Leaderboard, so its default values fill in any field
 * the file lacks.
 */
package game;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

final class ProgressLogSerializer implements XmlConverter {
  @Override
  public final Object read(XmlElementReader reader) {
    Leaderboard progress = new Leaderboard();
    // A missing xmlVersion reads as 0, which is not 1, so files without a version go through the
    // score conversion.
    int version = reader.getInt("xmlVersion", Integer.valueOf(0));
    progress.timestamp = reader.getLong("playtimeTicks",
                                        Long.valueOf(progress.timestamp));
    progress.entries = reader.getObjectList("scores", SavedScore.SERIALIZER,
                                        progress.entries);
    // scores saved in another format version are converted
    if (version != 1) {
      Leaderboard.applyScoreBonuses(version, progress.entries);
    }

    return progress;
  }

  @Override
  public final void write(Object value, XmlElementWriter writer) {
    Leaderboard progress = (Leaderboard) value;
    // Always writes version 1, so files written here skip the conversion when read back.
    writer.setInt("xmlVersion", 1);
    writer.setLong("playtimeTicks", progress.timestamp);
    writer.setObjectList("scores", progress.entries, SavedScore.SERIALIZER);
  }

  @Override
  public final String typeName() {
    return "ProgressLog";
  }
}
