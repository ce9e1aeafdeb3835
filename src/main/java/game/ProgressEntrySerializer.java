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
        String achievementID = reader.getString("");
        Achievement achievement = new SimpleAchievement(achievementID, "?", "?", "?", "?", "?");
        achievement.setComplete(reader.getBoolean("complete", true));
        achievement.setShown(reader.getBoolean("shown", true));
        return achievement;
    }

    @Override
    public final void write(Object object, XmlElementWriter writer) {
        Achievement achievement = (Achievement) object;

        writer.setString("", achievement.getId());
        if (!achievement.isComplete()) {
            writer.setBoolean("complete", achievement.isComplete());
        }
        if (!achievement.isShown()) {
            writer.setBoolean("shown", achievement.isShown());
        }
    }

    @Override
    public final String typeName() {
        return "";
    }
}
