/*
 * Chooses which of three fixed fireball hints to show, based on the level's queued items.
 * resetProgress must run before findTarget, because it fills the targets list that findTarget
 * indexes. Each hint has the same two text lines and three points, all offset from
 * SpellCaster.CENTER.
 */
package game;

import app.geometry.Vector;
import java.util.List;

public final class FireballTutorial extends TutorialHint {

    private static final Vector BASE = SpellCaster.CENTER;
    private static final Vector ARROW_POS = BASE.plus(new Vector(176.0f, 0.0f));
    private static final Vector POS_A = ARROW_POS.plus(new Vector(20.0f, 0.0f));
    private static final Vector POS_B = BASE.plus(new Vector(0.0f, 176.0f));
    private static final Vector POS_C = BASE.plus(new Vector(20.0f, 70.0f));
    private static final Vector POS_D = BASE.plus(new Vector(134.0f, 113.0f));
    private static final Vector POS_E = POS_D.plus(new Vector(15.0f, 20.0f));
    private static final HintTarget firstTutorial = new HintTarget("Swipe the staff to", "launch a fireball", POS_A, BASE, ARROW_POS);
    private static final HintTarget secondTutorial = new HintTarget("Swipe the staff to", "launch a fireball", POS_C, BASE, POS_B);
    private static final HintTarget thirdTutorial = new HintTarget("Swipe the staff to", "launch a fireball", POS_E, BASE, POS_D);

    private List targets;

    public FireballTutorial(GameContext context) {
        super(context);
    }

    @Override
    public final void resetProgress() {
        this.targets = this.getGame().getLevel().getLevelState().getQueuedItems();
    }

    @Override
    public final HintTarget findTarget() {
        // Checks items 2, 0 and 3 in that order, and the first live one picks the hint. Returns
        // null once all three are dead. The list needs at least four entries, and each is cast to
        // Spell.
        return ((Spell)this.targets.get(2)).isAlive()
                ? firstTutorial
                : (((Spell)this.targets.get(0)).isAlive()
                    ? secondTutorial
                    : (((Spell)this.targets.get(3)).isAlive() ? thirdTutorial : null));
    }
}
