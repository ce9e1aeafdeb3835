/*
 * Animation that counts an overlay's progress down and redraws the overlay on each update, laying
 * it out again whenever the clip bounds differ from its stage.
 */
package game;

import app.graphics.Letterbox;

final class CountdownTask extends Animation {

    private PlayingOverlay overlay;

    CountdownTask(PlayingOverlay overlay) {
        this.overlay=overlay;
    }

    @Override
    public final boolean isFinished() {
        // Each finish check lowers progress by 2, so polling changes state. For example, starting
        // from 6 the fourth call is the first to report finished (6, 4, 2, 0, -2).
        overlay.progress-=2.0f;
        return overlay.progress<0.0f;
    }

    @Override
    public final void update(float f) {
        if (Letterbox.getClipBounds() != this.overlay.stage) {
            this.overlay.layout();
        }
        if (this.overlay.stage == null) {
            return;
        }
        this.overlay.drawFrame((this.overlay.progress -2.0f * f), f);
    }

}
