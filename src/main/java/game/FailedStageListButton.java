/*
 * Stage-failed button whose update calls showStageSelect on the screen manager of the last context
 * argument. The constructor hands the game context, the textured poly, the image, the numbers 2
 * and -3 and the two ease curves to OffsetImageItem, and keeps the screen and the navigation
 * context.
 */
package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

/**
 * Button on the stage failed screen. Firing opens stage select, not a restart, through the
 * context given as the last constructor argument.
 */
final class FailedStageListButton extends OffsetImageItem {
    private StageFailedScreen screen;

    private final GameContext context;

    FailedStageListButton(StageFailedScreen screen, GameContext game, TexturedPoly texturedPoly, Image image, EaseCurve offscreen, EaseCurve onscreen, GameContext context) {
        super(game, texturedPoly, image, 2, -3,  offscreen, onscreen);
        this.screen=screen;
        this.context=context;
    }

    @Override
    public final void update() {
        // Navigation goes through the context passed last; the screen field is not used when
        // firing.
        this.context.getScreenManager().showStageSelect();
    }

}
