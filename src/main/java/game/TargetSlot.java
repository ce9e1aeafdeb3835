/*
 * Holds a Spell together with an index and a ScoreQueue; the public constructor passes a tag of 0
 * that is not stored.
 */
package game;

final class TargetSlot {
    private ScoreQueue owner;
    int index;
    Spell target;

    TargetSlot(ScoreQueue owner, int index, Spell target) {
        this(owner, index, target, (byte) 0);
    }

    private TargetSlot(ScoreQueue owner, int index, Spell target, byte tag) {
        this.owner = owner;
        this.index = index;
        this.target = target;
    }
}
