/*
 * Draws a WorldButton's texts using the poses the button saved while drawing. The kingdom name is
 * placed one unit past half the preview height in the base pose. The stars text is drawn at the
 * badge pose, and only for worlds that can be selected.
 */
package game;

import app.body.Renderable;
import app.graphics.Color;
import app.graphics.QuadBatch;

final class WorldButtonLabel implements Renderable {
    private WorldButton screen;
    WorldButtonLabel(WorldButton screen) {
        this.screen = screen;
    }

    @Override
    public final void render(float f) {
        QuadBatch.pushMatrixFrom(screen.basePose);
        QuadBatch.setColor(Color.WHITE);
        screen.levelFont.draw(screen.world.getName(), 0, (int) (screen.previewImage.halfHeight + 1),
                33);
        QuadBatch.popMatrix();
        if (screen.selectable) {
            QuadBatch.pushMatrixFrom(screen.badgePose);
            screen.levelFont.draw(screen.progressText, 0, 0,
                    36);
            QuadBatch.popMatrix();
        }
    }
}
