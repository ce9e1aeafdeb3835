package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class StageCompleteButton extends TimedAction {

    private PlayingOverlay overlay;

    private final GameContext context;

    StageCompleteButton(PlayingOverlay overlay, GameContext gameContext, TexturedPoly texturedPoly, Image image, EaseCurve offscreen, EaseCurve onscreen, GameContext context) {
        super(gameContext, texturedPoly, image, 2, -3,  offscreen, onscreen);
        this.overlay=overlay;
        this.context=context;
    }

    @Override
    public final void fire() {
        // Only a completed stage records COMPLETE; anything else records FAIL_SELECT_STAGE. The
        // reason is stored on the results before stage select opens.
        FailReason failReason = FailReason.FAIL_SELECT_STAGE;
        if (this.context.getLevel().getStage().getOutcome() == StageOutcome.COMPLETED) {
            failReason = FailReason.COMPLETE;
        }
        this.context.getLevel().getStage().getResults().setReason(failReason);
        this.context.getScreenManager().openStageSelect();
    }

}
