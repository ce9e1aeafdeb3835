/*
 * Animates the mascot icon from two independent tick counters, one for the mouth and one for the
 * eyes, which the owner must advance through tickMouth and tickEyes. draw adds the frame
 * interpolation to each counter to pick which mouth and eye images to place at fixed offsets.
 * Images are fetched from the resource manager on every draw.
 */
package game;

import app.graphics.QuadBatch;

public final class MascotAnimation {

    /**
     * The mouth cycle is 15 ticks long.
     */
    private static final int MOUTH_PERIOD = Math.round(15.0f); // ticks
    
    private int mouthTimer = 0;

    /**
     * The eye cycle is 60 ticks long.
     */
    private static final int EYE_PERIOD = Math.round(60.0f);   // ticks

    private int eyeTimer = 0;

    private GameContext game;
    
    public MascotAnimation(GameContext game) {
        this.game = game;
    }
    
    public final void tickMouth() {
        mouthTimer += 1;
        // The equality check wraps the counter, so values run 0 to 14; this relies on each call
        // adding exactly one.
        if (mouthTimer == MOUTH_PERIOD) {
            mouthTimer = 0;
        }
    }

    public final void tickEyes() {
        eyeTimer += 1;
        if (eyeTimer == EYE_PERIOD) {
            eyeTimer = 0;
        }
    }

    public final void resetMouth() {
        // Setting -1 makes the next tickMouth land on 0, so the cycle restarts with the mouth
        // closed.
        mouthTimer = -1;
    }

    public final void drawEmptyIcon() {
    	game.getResourceManager().loadImage("vault/icon_zappy_empty.png").draw();
    }

    public final void draw(float interpolation) {
        // First draw the mouth icon
        if (mouthTimer + interpolation < (0.2f * MOUTH_PERIOD)) {
            QuadBatch.pushMatrix();
            QuadBatch.translate(82.0f, 64.0f);
            game.getResourceManager().loadImage("vault/icon_zappy_mouth_closed.png").draw();
            QuadBatch.popMatrix();
        } else {
            QuadBatch.pushMatrix();
            QuadBatch.translate(88.0f, 60.0f);
            game.getResourceManager().loadImage("vault/icon_zappy_mouth_open.png").draw();
            QuadBatch.popMatrix();
        }

        // Then draw the eyes icon on top
        if (eyeTimer + interpolation < (0.94f * EYE_PERIOD)) {
            QuadBatch.pushMatrix();
            QuadBatch.translate(82.0f, 75.0f);
            game.getResourceManager().loadImage("vault/icon_zappy_eyes_open.png").draw();
            QuadBatch.popMatrix();
        } else {
            QuadBatch.pushMatrix();
            QuadBatch.translate(81.0f, 75.0f);
            game.getResourceManager().loadImage("vault/icon_zappy_eyes_closed.png").draw();
            QuadBatch.popMatrix();
        }
    }
}
