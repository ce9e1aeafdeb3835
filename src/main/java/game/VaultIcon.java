/*
 * Draws an icon and a closed-eyes overlay. advance counts frames from 0 to 80 and wraps; drawBlink
 * shows the overlay when frame plus alpha reaches 0.94 * 81 = 76.14, so on frames 77 to 80 and
 * late in frame 76.
 */
package game;

import app.graphics.QuadBatch;
import app.texture.Image;

public final class VaultIcon {
    private int frame = 0;
    private GameContext screen;
    private static final int blinkPeriod = Math.round(81f);

    public VaultIcon(GameContext screen) {
        this.screen = screen;
    }

    public final void advance() {
        frame++;
        if (frame == blinkPeriod) {
            frame = 0;
        }
    }

    public final void drawIcon() {
        // The image is fetched from the resource manager on every draw call.
        Image icon = screen.getResourceManager().loadImage("vault/icon_henry.png");
        icon.draw();
    }

    public final void drawBlink(float alpha) {
        if (frame + alpha >= 0.94f * blinkPeriod) {
            QuadBatch.pushMatrix();
            QuadBatch.translate(43f, 112f);
            Image eyes = screen.getResourceManager().loadImage("vault/icon_henry_eyes_closed.png");
            eyes.draw();
            QuadBatch.popMatrix();
        }
    }
}
