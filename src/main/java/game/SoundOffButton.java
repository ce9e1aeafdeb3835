/*
 * Overlay button that flips music through the context given last, refreshes the overlay's sound
 * buttons, and then plays the select sound. Its constructor passes offsets 1 and -1, where
 * SoundOnButton passes 2 and -2.
 */
package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class SoundOffButton extends OffsetImageItem {

    private PlayingOverlay overlay;

    private final GameContext context;

    SoundOffButton(PlayingOverlay overlay, GameContext gameContext, TexturedPoly texturedPoly, Image image, EaseCurve offscreen, EaseCurve onscreen, GameContext context) {
        super(gameContext, texturedPoly, image, 1, -1,  offscreen, onscreen);
        this.overlay=overlay;
        this.context=context;
    }

    @Override
    public final void update() {
        // Toggles music and refreshes the sound buttons, then plays the select sound, which was
        // silent while the sound was off. SoundOnButton skips it.
        this.context.toggleMusic();
        this.overlay.syncSoundButtons();
        this.playSelectSound();
    }

}
