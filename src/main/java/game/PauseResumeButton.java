/*
 * Pause overlay button whose update calls showPlaying on the screen manager of its last context.
 * The first context, the poly, the image, the offsets and the curves go to OffsetImageItem.
 */
package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

/**
 * Overlay button whose firing starts play through the context given as the last constructor
 * argument.
 */
final class PauseResumeButton extends OffsetImageItem {

    private PlayingOverlay overlay;

    private final GameContext context;

    PauseResumeButton(PlayingOverlay overlay, GameContext gameContext, TexturedPoly texturedPoly, Image image, EaseCurve offscreen, EaseCurve onscreen, GameContext context) {
        super(gameContext, texturedPoly, image, 8, -3,  offscreen, onscreen);
        this.overlay=overlay;
        this.context=context;
    }

    @Override
    public final void update() {
        this.context.getScreenManager().showPlaying();
    }

}
