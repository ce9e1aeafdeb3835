/*
 * Draws a closing gate as two halves, each a fill image with a border image, loaded once in the
 * constructor. renderGate eases its progress value, then slides the top half down from the clip
 * area's upper edge and the bottom half up from below its lower edge by the same distance. Fills
 * are drawn opaque first and borders are blended over them afterwards.
 */
package game;

import app.geometry.FloatBounds;
import app.geometry.Mathf;
import app.graphics.Color;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.texture.Image;

public final class GateTransition {
    private FloatBounds bounds;
    private Image gateBottomFill;
    private Image gateBottomBorder;
    private Image gateTopFill;
    private Image gateTopBorder;

    public GateTransition(final GameContext gameScreen) {
        this.gateBottomFill = gameScreen.getResourceManager().loadImage("transition/gate_bot_jpeg.png");
        this.gateBottomBorder = gameScreen.getResourceManager().loadImage("transition/gate_bot_border.png");
        this.gateTopFill = gameScreen.getResourceManager().loadImage("transition/gate_top_jpeg.png");
        this.gateTopBorder = gameScreen.getResourceManager().loadImage("transition/gate_top_border.png");
    }

    public final void renderGate(final float progress) {
        // Bounds are null until the first call; the reference check adopts any new clip bounds
        // object.
        if (Letterbox.getClipBounds() != this.bounds) {
            this.bounds = Letterbox.getClipBounds();
        }
        // Eased closing amount, reaching 1 shortly before the end
        final float clamped = Math.min(1.11111f * progress, 1.0f);
        // This is 1 - (1 - c)^3, an ease-out curve: c = 0.5 gives 0.875. The 1.11111 factor makes
        // c reach 1 at progress 0.9.
        final float eased = clamped * (clamped * clamped - 3.0f * clamped + 3.0f);
        QuadBatch.setColor(Color.WHITE);
        // All four images share this left edge, centred on the bottom fill's width.
        final float left = this.bounds.minX + (this.bounds.width - this.gateBottomFill.getWidth()) * 0.5f;
        final float halfHeight = this.bounds.height * 0.5f;
        final float topY = this.bounds.maxY - Mathf.lerp(eased, 0.0f, halfHeight + 28.0f);
        // Starts below the bottom edge by the fill plus border height, less a 2-unit overlap, and
        // rises exactly as far as the top half falls.
        final float bottomY = this.bounds.minY - (this.gateBottomFill.getHeight() + this.gateBottomBorder.getHeight() - 2.0f) + Mathf.lerp(eased, 0.0f, halfHeight + 28.0f);
        QuadBatch.disableBlending();
        QuadBatch.pushMatrix();
        // Each fill and its border overlap by 2 units so no gap shows between them.
        QuadBatch.translate(left, topY + this.gateTopBorder.getHeight() - 2.0f);
        this.gateTopFill.draw();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrix();
        QuadBatch.translate(left, bottomY);
        this.gateBottomFill.draw();
        QuadBatch.popMatrix();
        QuadBatch.enableBlending();
        QuadBatch.pushMatrix();
        QuadBatch.translate(left, topY);
        this.gateTopBorder.draw();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrix();
        QuadBatch.translate(left, bottomY + this.gateBottomFill.getHeight() - 2.0f);
        this.gateBottomBorder.draw();
        QuadBatch.popMatrix();
    }
}
