/*
 * Record of one stage in the stage list, built from five ints. Accessors expose the world, the
 * stage number, the three score thresholds and bonus status, and getId gives the "group-index"
 * key.
 */
package game;

import app.xml.XmlConverter;

/**
 * One entry of the stage list: world (group), stage number (index) and the scores needed for two
 * stars, three stars and heroic (s2, s3, s4). Stages 14 to 16 of each 16-stage screen are bonus
 * stages, opened by the honeycombs (stars) earned earlier on that screen.
 */
public final class GroupIndex {

    public static final XmlConverter SERIALIZER = new HwSerializer();

    /** The replay stage, world 0 stage 0, whose data comes from the game rather than a file. */
    public static final GroupIndex REPLAY_STAGE = new GroupIndex(0, 0, 0, 0, 0);

    /**
     * Package-private, mutable and without setters, so code in the package can change an entry
     * after construction.
     */
    int group;
    int index;
    int s2;
    int s3;
    int s4;
    /** Honeycombs needed to open a bonus stage; 0 for regular stages. */
    int stars;
    /** When the stage is released, in milliseconds since 1970; 0 when it has always been open. */
    long release;

    public GroupIndex(int group, int index, int s2, int s3, int s4) {
        this.group = group;
        this.index = index;
        this.s2 = s2;
        this.s3 = s3;
        this.s4 = s4;
    }

    /**
     * The id used for file names and saved scores, e.g. "1-2".
     */
    public final String getId() {
        return group + "-" + index;
    }

    public final int getWorld() {
        return group;
    }

    public final int getStageNumber() {
        return index;
    }

    /**
     * The 16-stage screen this stage is on.
     */
    public final ChunkId getChunk() {
        // Returns a new ChunkId built from group and index on each call.
        return new ChunkId(group, index);
    }

    public final int getOneStarScore() {
        return s2;
    }

    public final int getTwoStarScore() {
        return s3;
    }

    public final int getThreeStarScore() {
        return s4;
    }

    /**
     * Positions 14, 15 and 16 of each screen are bonus stages, e.g. 1-14 and 1-30.
     */
    public final boolean isBonus() {
        // (index - 1) & 15 is the position within a block of 16, counting from 0. Index 14 and
        // index 30 both give 13 and are bonus stages, index 16 gives 15 and is also a bonus stage,
        // and index 17 gives 0.
        return ((index - 1) & 15) >= 13;
    }

    public final int getRequiredStars() {
        return stars;
    }

    /**
     * The part of a bonus stage's progress bar filled by one honeycomb.
     */
    public final float getFraction() {
        // Float division, so stars 0 yields Infinity rather than an exception; with 4 stars each
        // honeycomb fills 0.25.
        return 1f / stars;
    }

    /**
     * Test stages (world 0) have no data file.
     */
    public final boolean hasNoData() {
        return group == 0;
    }
}
