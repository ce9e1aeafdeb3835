package game;

public final class HeroicClearAchievement extends Achievement {
    
    private final LevelGoal level;

    public HeroicClearAchievement(LevelGoal level) {
        this.level = level;
    }

    @Override
    public final String getId() {
        return "heroic_clear_" + level.getLevel() ;
    }

    @Override
    public final String getTitle() {
        return "Heroic Clear " + level.getLevel();
    }

    @Override
    public final String getDescription() {
        return "Cleared level " + level.getLevel();
    }

    @Override
    public final String getDetail() {
        return "with score " + level.getScore() + "+";
    }
}
