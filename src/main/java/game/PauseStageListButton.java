/*
 * Pause overlay button that leaves the stage for stage select. update logs the stage end on the
 * level's session, with a reason chosen from the stage status, then opens stage select through the
 * screen manager. It takes the same steps as OverlayBackAction.run, but reaches the level through
 * its context rather than through a ScreenManager.
 */
package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class PauseStageListButton extends OffsetImageItem {

    private PlayingOverlay overlay;

    private final GameContext context;

    PauseStageListButton(PlayingOverlay overlay, GameContext gameContext, TexturedPoly texturedPoly, Image image, EaseCurve offscreen, EaseCurve onscreen, GameContext context) {
        super(gameContext, texturedPoly, image, 2, -3,  offscreen, onscreen);
        this.overlay=overlay;
        this.context=context;
    }

    @Override
    public final void update() {
        // Only a completed stage records COMPLETE; anything else records FAIL_SELECT_STAGE. The
        // reason is logged as the stage end before stage select opens.
        FailReason failReason = FailReason.FAIL_SELECT_STAGE;
        if (this.context.getLevel().getLevelState().getStatus() == StageOutcome.COMPLETED) {
            failReason = FailReason.COMPLETE;
        }
        this.context.getLevel().getLevelState().getSession().logStageEnd(failReason);
        this.context.getScreenManager().showStageSelect();
    }

}
