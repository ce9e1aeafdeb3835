/*
 * Converts one achievement's saved progress to and from an XML element named achievement, holding
 * its id plus the unlocked and viewed flags. Only false flags are written and missing flags read
 * back as true, so the two methods have to stay paired.
 */
package game;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

final class ProgressEntrySerializer implements XmlConverter {
    private AchievementManager store;

    ProgressEntrySerializer(AchievementManager store) {
        this.store = store;
    }

    @Override
    public final Object read(XmlElementReader reader) {
        String achievementID = reader.getString("id");
        // Only the id and flags are restored; title and texts are placeholder "?" values.
        Achievement achievement = new SimpleAchievement(achievementID, "?", "?", "?");
        // A missing attribute means true, matching write, which skips true flags.
        achievement.setUnlocked(reader.getBoolean("complete", true));
        achievement.setViewed(reader.getBoolean("shown", true));
        return achievement;
    }

    @Override
    public final void write(Object object, XmlElementWriter writer) {
        Achievement achievement = (Achievement) object;

        writer.setString("id", achievement.getId());
        // Example: unlocked and not yet viewed writes the id and shown=false only; reading it back
        // gives complete=true and shown=false.
        if (!achievement.isUnlocked()) {
            writer.setBoolean("complete", achievement.isUnlocked());
        }
        if (!achievement.isViewed()) {
            writer.setBoolean("shown", achievement.isViewed());
        }
    }

    @Override
    public final String typeName() {
        return "achievement";
    }
}
