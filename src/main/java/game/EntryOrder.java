/*
 * Sorts GroupIndex entries by world and then by stage number, for any caller that takes a raw
 * Comparator.
 */
package game;

import java.util.Comparator;

/**
 * Defines the order that levels sort into.
 */
final class EntryOrder implements Comparator {
    private StageManager scorer;

    /**
     * Create a play comparator for the given stage manager.
     */
    EntryOrder(StageManager scorer) {
        this.scorer = scorer;
    }

    /**
     * Return the pairwise comparison of two plays.
     */
    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be GroupIndex objects, or the casts throw ClassCastException. For
        // example, world 1 stage 5 sorts before world 2 stage 1 because 1 - 2 is negative.
        GroupIndex g1 = (GroupIndex) first;
        GroupIndex g2 = (GroupIndex) second;

        // Compare by group.
        int result = g1.getWorld() - g2.getWorld();

        // Within the same group, compare by index.
        return result == 0 ? g1.getStageNumber() - g2.getStageNumber() : result;
    }
}
