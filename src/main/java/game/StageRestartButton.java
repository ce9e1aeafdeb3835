package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

/**
 * Button on the stage failed screen. Firing reloads the stage through the context given as the
 * last argument.
 */
final class StageRestartButton extends OffsetImageItem {
    private StageFailedScreen screen;

    private final GameContext context;

    StageRestartButton(StageFailedScreen screen, GameContext game, TexturedPoly texturedPoly, Image image, EaseCurve offscreen, EaseCurve onscreen, GameContext game2) {
        super(game, texturedPoly, image, 2, -3,  offscreen, onscreen);
        this.screen=screen;
        this.context=game2;
    }

    @Override
    public final void update() {
        this.context.getScreenManager().reloadStage();
    }
}
