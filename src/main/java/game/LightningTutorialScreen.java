/*
 * Picks one of three fixed "swipe the clouds" hints by checking whether certain spells in the
 * level's queued item list are still alive. resetProgress must run first to cache that list, and
 * findTarget then reads the entries at 5, 0 and 10, so the list needs at least eleven entries,
 * each a Spell.
 */
package game;

import java.util.List;
import app.geometry.Vector;

/**
 * Tutorial hints shown for the lightning clouds.
 */
public final class LightningTutorialScreen extends TutorialHint {
    private static final Vector BASE_POINT = new Vector(398, 440);
    /**
     * The arrow top sits 176 units above the base in y: (398, 440) gives (398, 264).
     */
    private static final Vector BASE_POINT_TOP = BASE_POINT.plus(new Vector(0, -176));
    /**
     * The text sits halfway between base and top in y and 20 units left: (378, 352).
     */
    private static final Vector BASE_TEXT_POINT = BASE_POINT_TOP.plus(new Vector(-20, 88));
    private static final Vector SECOND_BASE_POINT = new Vector(205, 440);
    private static final Vector SECOND_BASE_POINT_TOP = SECOND_BASE_POINT.plus(new Vector(0, -176));
    /**
     * Mirrors the first hint with the text 20 units right instead: (225, 352).
     */
    private static final Vector SECOND_TEXT_POINT = SECOND_BASE_POINT_TOP.plus(new Vector(20, 88));
    private static final Vector THIRD_BASE_POINT = new Vector(310, 440);
    /**
     * Unlike the other two, this arrow is tilted by rotating its 250-unit offset.
     */
    private static final Vector THIRD_BASE_POINT_TOP = THIRD_BASE_POINT.plus(new Vector(0, -250).rotated(50));
    private static final Vector THIRD_TEXT_POINT = THIRD_BASE_POINT.plus(new Vector(100, -50));

    private static final HintTarget TUTORIAL_FIRST = new HintTarget(
        "Swipe the clouds to", "call down lightning", BASE_TEXT_POINT, BASE_POINT, BASE_POINT_TOP);
    private static final HintTarget TUTORIAL_SECOND = new HintTarget(
        "Swipe the clouds to", "call down lightning", SECOND_TEXT_POINT, SECOND_BASE_POINT, SECOND_BASE_POINT_TOP);
    private static final HintTarget TUTORIAL_THIRD = new HintTarget(
        "Swipe the clouds to", "call down lightning", THIRD_TEXT_POINT, THIRD_BASE_POINT, THIRD_BASE_POINT_TOP);
    static {
        // The first hint gets priority 10 while the other two share 6.
        TUTORIAL_FIRST.priority = 10;
        TUTORIAL_SECOND.priority = 6;
        TUTORIAL_THIRD.priority = 6;
    }

    private List hexes;

    /** Constructor. */
    public LightningTutorialScreen(GameContext game) {
        super(game);
    }

    @Override
    public final void resetProgress() {
        // The list is cached here and read on each findTarget call, so a new level needs this
        // called again.
        hexes = getGame().getLevel().getLevelState().getQueuedItems();
    }

    @Override
    public final HintTarget findTarget() {
        // Checked in the order 5, 0, 10; the first alive spell picks the hint, and null means no
        // hint.
        if (((Spell) hexes.get(5)).isAlive()) {
            return TUTORIAL_FIRST;
        }
        if (((Spell) hexes.get(0)).isAlive()) {
            return TUTORIAL_SECOND;
        }
        if (((Spell) hexes.get(10)).isAlive()) {
            return TUTORIAL_THIRD;
        }
        return null;
    }
}
