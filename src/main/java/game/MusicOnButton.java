/*
 * Overlay button that flips the sound setting through the context given last to its constructor,
 * then has the overlay resync its sound buttons. The first context, the poly, the image, the two
 * offsets and both curves go to OffsetImageItem.
 */
package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class MusicOnButton extends OffsetImageItem {

    private PlayingOverlay overlay;

    private final GameContext context;

    MusicOnButton(PlayingOverlay overlay, GameContext gameContext, TexturedPoly texturedPoly, Image image, EaseCurve offscreen, EaseCurve onscreen,
            GameContext context) {
        super(gameContext, texturedPoly, image, 2, -2,  offscreen, onscreen);
        this.overlay=overlay;
        this.context=context;
    }

    @Override
    public final void update() {
        // Toggles sound and refreshes the overlay's sound buttons. Unlike MusicOffButton, it
        // does not play the select sound again.
        this.context.toggleSound();
        this.overlay.syncSoundButtons();
    }

}
