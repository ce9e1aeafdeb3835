/*
 * Scene that blanks the letterboxed area. Its input handlers, reset and draw do nothing; update
 * caches the clip bounds and fills them with black. disposeAssets does no drawing: it asks the
 * resource manager's image atlas to reload all of its images.
 */
package game;

import app.graphics.Color;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.geometry.FloatBounds;

/**
 * Scene that fills the current letterbox clip area with opaque black on every update and ignores
 * input.
 */
public final class ResumeLoadScreen extends Scene {

    /**
     * Starts null. update draws with it without a null check, so Letterbox must have returned
     * bounds by the first update.
     */
    private FloatBounds lastBounds;
    private GameContext game;

    public ResumeLoadScreen(GameContext game) {
        this.game = game;
    }

    public final void disposeAssets() {
        this.game.getResourceManager().getImageAtlas().reloadAll();
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void onPress(int x, int y, int button, int pointer) {
    }

    @Override
    public final void onRelease(int x, int y, int button, int pointer) {
    }

    @Override
    public final void onMove(int x, int y, int pointer) {
    }

    @Override
    public final void update(float delta) {
        // Compared by reference, so the cached bounds change only when Letterbox returns a
        // different object.
        if (Letterbox.getClipBounds() != this.lastBounds) {
            this.lastBounds = Letterbox.getClipBounds();
        }

        // Blending is off only for this fill and is turned back on right after it.
        QuadBatch.disableBlending();
        QuadBatch.setColor(Color.BLACK);
        QuadBatch.drawRect(this.lastBounds.minX, this.lastBounds.minY, this.lastBounds.width, this.lastBounds.height);
        QuadBatch.enableBlending();
    }

    @Override
    public final void draw() {
    }
}
