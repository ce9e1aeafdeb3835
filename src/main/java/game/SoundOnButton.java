/*
 * Overlay button that flips music through the context given last and asks the overlay to resync
 * its sound buttons. The first context, the poly, the image, the offsets and the curves go to
 * OffsetImageItem.
 */
package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class SoundOnButton extends OffsetImageItem {

    private PlayingOverlay overlay;

    private final GameContext context;

    SoundOnButton(PlayingOverlay overlay, GameContext gameContext, TexturedPoly texturedPoly, Image image, EaseCurve offscreen, EaseCurve onscreen, GameContext context) {
        super(gameContext, texturedPoly, image, 2, -2,  offscreen, onscreen);
        this.overlay=overlay;
        this.context=context;
    }

    @Override
    public final void update() {
        // Toggles music and refreshes the overlay's sound buttons. Unlike SoundOffButton,
        // it does not play the select sound.
        this.context.toggleMusic();
        this.overlay.syncSoundButtons();
    }

}
