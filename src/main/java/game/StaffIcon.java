/*
 * Bobs a staff image on a 60-tick loop. advance counts ticks and wraps the frame back to 0. draw
 * offsets the image along y by a sine of frame plus alpha, so the motion stays smooth between
 * ticks.
 */
package game;

import app.geometry.Mathf;
import app.graphics.QuadBatch;

public final class StaffIcon {
    private int frame = 0;
    private GameContext screen;
    /**
     * Frame wraps from 59 back to 0, so the staff bobs once every 60 frames.
     */
    private static final int bobPeriod = Math.round(60f);

    public StaffIcon(GameContext screen) {
        this.screen = screen;
    }

    public final void advance() {
        frame++;
        if (frame == bobPeriod) {
            frame = 0;
        }
    }

    /**
     * Draws the staff raised by up to 3 units on a sine of the frame, so it floats in place.
     */
    public final void draw(float alpha) {
        QuadBatch.pushMatrix();
        // At frame 15 with alpha 0 the angle is 90 degrees, which gives the full 3-unit lift.
        QuadBatch.translateY(3f * Mathf.sinDeg(360f * (frame + alpha) / bobPeriod));
        screen.getResourceManager().loadImage("vault/icon_staff_of_skulls.png").draw();
        QuadBatch.popMatrix();
    }
}
