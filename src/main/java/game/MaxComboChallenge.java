/*
 * Tutorial hint advising a single fireball for the most combo points. It is offered only once the
 * session's combo list is non-empty. One static hint is shared by all instances and is configured
 * once in the static block.
 */
package game;

import app.geometry.Vector;

public final class MaxComboChallenge extends TutorialHint {
    private static final Vector BASE_POSITION=new Vector(520.0f, 355.0f);

    private static final Vector ALT_POSITION=new Vector(520.0f, 255.0f);

    private static final Vector HINT_POSITION=new Vector(BASE_POSITION.x, BASE_POSITION.y + 12.0f);

    private static final HintTarget HINT=new HintTarget("For max combo points", "use just 1 fireball", HINT_POSITION, BASE_POSITION, ALT_POSITION);

    @Override public final void resetProgress() {

    }

    public MaxComboChallenge(GameContext game) {
        super(game);
    }

    static {
        HINT.priority=0x21;
        HINT.currentPosition = SpellCaster.CENTER;
        // The hint starts at SpellCaster.CENTER and targets that centre plus the vector (176, 0)
        // rotated by 90.
        HINT.targetPosition=SpellCaster.CENTER.plus(new Vector(176.0f, 0.0f).rotated(90.0f));
        HINT.visible=false;
    }

    @Override public final HintTarget findTarget() {
        return getGame().getLevel().getLevelState().getSession().getComboList().size() > 0 ? HINT : null;
    }
}
