/*
 * Achievement for clearing one level, whose id, title and description are all built from that
 * level's id and whose detail line quotes the level's three-star score.
 */
package game;

public final class HeroicClearAchievement extends Achievement {
    
    private final GroupIndex level;

    public HeroicClearAchievement(GroupIndex level) {
        this.level = level;
    }

    @Override
    public final String getId() {
        // The id has no separator beyond the underscore, so a level id of 3 gives
        // "heroic_clear_3"; each level must have a distinct id for the achievement ids to be
        // distinct.
        return "heroic_clear_" + level.getId() ;
    }

    @Override
    public final String getTitle() {
        return "Heroic Clear " + level.getId();
    }

    @Override
    public final String getDescription() {
        return "Cleared level " + level.getId();
    }

    @Override
    public final String getDetail() {
        return "with score " + level.getThreeStarScore() + "+";
    }
}
