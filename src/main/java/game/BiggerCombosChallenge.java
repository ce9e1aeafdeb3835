/*
 * Supplies a tutorial hint about combo size. The hint is offered only once the current session's
 * combo list has at least one entry, and every instance shares one static hint.
 */
package game;

import app.geometry.Vector;

public final class BiggerCombosChallenge extends TutorialHint {

    private static final Vector POSITION=new Vector(440.0f, 225.0f);

    private static final HintTarget HINT=new HintTarget("Bigger Combos = More Points", "Grass blade is great for combos", POSITION, null, null);

    @Override public final void resetProgress() {

    }

    public BiggerCombosChallenge(GameContext game) {
        super(game);
    }
    
    static {
        HINT.priority = 3;
        HINT.visible = false;
    }
    

    @Override public final HintTarget findTarget() {
        // Returns null while no combo has been recorded, so no hint is offered yet.
        return this.getGame().getLevel().getLevelState().getSession().getComboList().size() > 0 ? HINT : null;
    }
}
