/*
 * Sound toggle on the playing overlay. Each update flips the context's sound setting, has the
 * overlay refresh its sound buttons so they show the new state, and then plays the select sound.
 * The numbers 1 and -1, the texture, the image and both ease curves go to OffsetImageItem.
 */
package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class MusicOffButton extends OffsetImageItem {

    private PlayingOverlay overlay;

    private final GameContext context;

    MusicOffButton(PlayingOverlay overlay, GameContext gameContext, TexturedPoly texturedPoly, Image image, EaseCurve offscreen, EaseCurve onscreen, GameContext context) {
        super(gameContext, texturedPoly, image, 1, -1,  offscreen, onscreen);
        this.overlay=overlay;
        // The context passed last is the one toggled; gameContext only reaches the superclass.
        this.context=context;
    }

    @Override
    public final void update() {
        // Toggles sound and refreshes the sound buttons, then plays the select sound.
        // MusicOnButton does the same without the sound.
        this.context.toggleSound();
        this.overlay.syncSoundButtons();
        this.playSelectSound();
    }

}
