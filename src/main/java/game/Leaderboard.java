/*
 * Holds a timestamp and a list of score entries sorted by natural order. A static pass upgrades
 * scores loaded from format version 0 by adding fixed per-level bonuses.
 */
package game;

import app.util.ArrayUtils;
import app.xml.XmlConverter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Leaderboard {
    public static final XmlConverter SERIALIZER = new ProgressLogSerializer();
    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(Leaderboard.class);
    List entries = new ArrayList<>();
    long timestamp;

    /**
     * Lets the package-level no-arg constructor build an empty board with timestamp 0.
     */
    private Leaderboard(byte b) {
    }

    /**
     * Only the map's values are kept, and the keys are dropped; the values must be mutually
     * Comparable, or the sort throws ClassCastException.
     */
    public Leaderboard(long timestamp, Map filteredEntries) {
        this.timestamp = timestamp;
        entries.clear();
        entries.addAll(filteredEntries.values());
        Collections.sort(entries);
    }

    Leaderboard() {
        this((byte) 0);
    }

    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the live list, so changes made by callers alter this board.
     */
    public final List getEntries() {
        return entries;
    }

    // Scores saved in format version 0 get a bonus for the listed levels.
    static void applyScoreBonuses(int version, List scores) {
        // Any other version leaves the scores untouched.
        if (version == 0) {
            String[] smallBonusIds = {"1-2", "1-3", "1-4", "1-5", "1-10", "1-11", "1-13", "1-18", "1-21", "1-23", "1-26", "1-27",
                    "1-28", "2-6"};
            String[] largeBonusIds = {"1-5", "1-24", "2-2", "2-3", "2-4", "2-6", "2-8", "2-10", "2-11", "2-12", "2-13"};
            // Each element is cast to SavedScore, so any other element type throws
            // ClassCastException.
            for (SavedScore entry : (List<SavedScore>) scores) {
                int score = entry.getScore();
                // Zero scores stay zero. An id in both arrays, such as 1-5 or 2-6, gets both
                // bonuses, so 2000 becomes 3500.
                if (score != 0) {
                    if (ArrayUtils.indexOf(entry.getId(), smallBonusIds) != -1) {
                        score += 500;
                    }
                    if (ArrayUtils.indexOf(entry.getId(), largeBonusIds) != -1) {
                        score += 1000;
                    }
                    entry.setScore(score);
                }
            }
        }
    }
}
