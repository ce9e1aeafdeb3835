package game;

/**
 * Achievement for a bonus level.
 */
public final class BonusLevelInfo extends Achievement {

	private LevelData world;
	private int screenNumber;

	public BonusLevelInfo(LevelData world) {
		super();
		this.world = world;
		// The screen index is zero-based and shown one-based, so index 0 reads as screen 1.
		this.screenNumber = world.getScreen().getIndex() + 1;
	}

	public LevelData getWorld() {
		return this.world;
	}

	@Override
	public String getId() {
		// The id uses only the world and level numbers.
		return "bonus_" + this.world.getWorldNumber() + "_" + this.world.getLevelNumber();
	}

	@Override
	public String getTitle() {
		return "Bonus Level " + this.world.getWorldNumber() + "-" + this.world.getLevelNumber();
	}

	@Override
	public String getRewardText() {
		return "Earned " + this.world.getHoneycombs() + " honeycombs";
	}

	@Override
	public String getSubtitle() {
		return "in world " + this.world.getWorldNumber() + " screen " + this.screenNumber;
	}

}
