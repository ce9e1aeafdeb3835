/*
 * Defines the achievement for one bonus level of a GroupIndex. Its id, title, description and
 * detail text are all built from that index's world, stage number and required stars, plus a
 * screen number fixed at construction.
 */
package game;

/**
 * Achievement for a bonus level.
 */
public final class BonusLevelInfo extends Achievement {

	private GroupIndex world;
	private int screenNumber;

	public BonusLevelInfo(GroupIndex world) {
		super();
		this.world = world;
		// Stored one-based, so a block number of 4 shows as screen 5 in getDetail.
		this.screenNumber = world.getChunk().getBlockNumber() + 1;
	}

	public GroupIndex getWorld() {
		return this.world;
	}

	@Override
	public String getId() {
		// World 2 stage 3 gives the id bonus_2_3, while getTitle shows 2-3.
		return "bonus_" + this.world.getWorld() + "_" + this.world.getStageNumber();
	}

	@Override
	public String getTitle() {
		return "Bonus Level " + this.world.getWorld() + "-" + this.world.getStageNumber();
	}

	@Override
	public String getDescription() {
		return "Earned " + this.world.getRequiredStars() + " honeycombs";
	}

	@Override
	public String getDetail() {
		return "in world " + this.world.getWorld() + " screen " + this.screenNumber;
	}

}
