/*
 * Base for achievements: subclasses supply the id and texts, and the base keeps the unlocked and
 * viewed flags, which callers set and read directly.
 */
package game;

/**
 * An achievement with a title and two lines of text. Unlocked and viewed start false.
 */
public abstract class Achievement {

    /**
     * Plain flags with no checks between them, so viewed can be set on an achievement that is not
     * unlocked.
     */
    private boolean unlocked;

    private boolean viewed;

    public abstract String getId();

    public abstract String getTitle();

    /** The first line of text under the title. */
    public abstract String getDescription();

    /** The second line of text, read on from the description. */
    public abstract String getDetail();

    public final boolean isUnlocked() {
        return unlocked;
    }

    public final void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public final boolean isViewed() {
        return viewed;
    }

    public final void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
