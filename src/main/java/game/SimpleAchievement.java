/*
 * Holds the four strings given to its constructor and returns each one unchanged from the matching
 * Achievement getter. Nothing in the class changes them afterwards.
 */
package game;

/**
 * An achievement with fixed texts, as read back from the achievements file.
 */
public final class SimpleAchievement extends Achievement {

    private String id;

    private String title;

    private String description;

    private String detail;

    public SimpleAchievement(String id, String title, String description, String detail) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.detail = detail;
    }

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    @Override
    public final String getDetail() {
        return detail;
    }
}
