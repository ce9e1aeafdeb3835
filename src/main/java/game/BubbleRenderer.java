/*
 * Draws a pulsing, rotating bubble from two timed cycles that update advances once per tick and
 * render samples at a partial-tick offset. Each frame draws the same image twice inside one pushed
 * matrix, so nothing leaks into later drawing.
 */
package game;

import app.geometry.Cycle;
import app.geometry.SawCycle;
import app.geometry.SineCycle;
import app.graphics.QuadBatch;
import app.texture.Image;

public final class BubbleRenderer {

    /**
     * Evaluates to 25.5 and is passed to both cycles.
     */
    private static float RADIUS = 17 * 1.5f;
    
    private Cycle rotation = new SineCycle(180.0f, 0.0f, 0.55f, RADIUS);
    private Cycle scale = new SawCycle(RADIUS);

    public final void update() {
        rotation.advance();
        scale.advance();
    }

    public final void render(Image bubble, float x, float y, float bubbleScale, float partial) {
        // The sine cycle drives the alpha and also the size: with bubbleScale 1, alpha 0 gives
        // scale 1.1838 and alpha 1 gives 1.69 × 1.1838 ≈ 2.0.
        float alpha = rotation.valueAt(partial);
        QuadBatch.pushMatrix();
        QuadBatch.translate(x, y);
        QuadBatch.setColorRgba(1.0f, 1.0f, 1.0f, alpha);
        QuadBatch.scale((alpha * 0.69f + 1.0f) * (2.0f * bubbleScale * 0.5919f));

        // Both rotations come from the same sawtooth sample, so the two copies turn at different
        // rates and stay out of step.
        QuadBatch.rotate(-0.5f * scale.valueAt(partial));
        bubble.drawAligned(0, 0, 3);
        QuadBatch.rotate(1.5f * scale.valueAt(partial));
        bubble.drawAligned(0, 0, 3);
        QuadBatch.popMatrix();
    }
}
