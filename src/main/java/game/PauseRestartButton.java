/*
 * Overlay button that ends the current stage attempt and starts it again. update reads the level
 * status through the context given last, logs the stage end on the level's session, and only then
 * asks the screen manager to reload the stage. The first context, the poly, the image, the offsets
 * and the curves go to OffsetImageItem.
 */
package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class PauseRestartButton  extends OffsetImageItem {

    private PlayingOverlay overlay;

    private final GameContext context;

    PauseRestartButton(PlayingOverlay overlay, GameContext game, TexturedPoly texturedPoly, Image image, EaseCurve offscreen, EaseCurve onscreen, GameContext context) {
        super(game, texturedPoly, image, 2, -3,  offscreen, onscreen);
        this.overlay=overlay;
        this.context=context;
    }

    @Override
    public final void update() {
        // Only a completed stage records COMPLETE; anything else records FAIL_RESTART. The reason
        // is logged as the stage end before the stage reloads.
        FailReason failReason = FailReason.FAIL_RESTART;
        if(this.context.getLevel().getLevelState().getStatus() == StageOutcome.COMPLETED) {
            failReason = FailReason.COMPLETE;
        }
        this.context.getLevel().getLevelState().getSession().logStageEnd(failReason);
        this.context.getScreenManager().reloadStage();
    }

}
