package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class StageFailRestartButton  extends TimedAction {

    private PlayingOverlay overlay;

    private final GameContext context;

    StageFailRestartButton(PlayingOverlay overlay, GameContext game, TexturedPoly texturedPoly, Image image, EaseCurve offscreen, EaseCurve onscreen, GameContext context) {
        super(game, texturedPoly, image, 2, -3,  offscreen, onscreen);
        this.overlay=overlay;
        this.context=context;
    }

    @Override
    public final void fire() {
        // Only a completed stage records COMPLETE; anything else records FAIL_RESTART. The reason
        // is stored on the results before the pause menu opens.
        FailReason failReason = FailReason.FAIL_RESTART;
        if(this.context.getLevel().getStage().getOutcome() == StageOutcome.COMPLETED) {
            failReason = FailReason.COMPLETE;
        }
        this.context.getLevel().getStage().getResults().setReason(failReason);
        this.context.getScreenManager().openPauseMenu();
    }

}
