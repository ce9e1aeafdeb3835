/*
 * Mutable record of one stage's id, best score and star count. It is read and written through the
 * shared ScoreRecordSerializer and sorts by id.
 */
package game;

import app.xml.XmlConverter;

/**
 * The saved best score of one stage and its star count (0 to 4, as in StarRating).
 */
public final class SavedScore implements Comparable {

    static final XmlConverter SERIALIZER = new ScoreRecordSerializer();

    String id;
    int score;
    /**
     * Holds the star count that getStars and setStars use.
     */
    int status;

    SavedScore() {
    }

    SavedScore(String id) {
        this.id = id;
    }

    public final String getId() {
        return id;
    }

    public final int getScore() {
        return score;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public final int getStars() {
        return status;
    }

    public final void setStars(int stars) {
        this.status = stars;
    }

    /**
     * Orders by stage id.
     */
    @Override
    public final int compareTo(Object other) {
        // Ids compare as strings, so for example stage10 sorts before stage2.
        return id.compareTo(((SavedScore) other).id);
    }
}
