package game;

import app.body.poly.TexturedPoly;
import app.graphics.Color;
import app.graphics.QuadBatch;

/**
 * Right arrow. It mirrors LeftHandle, using the owner's right scales.
 */
final class RightHandle extends Widget {
    private WorldSelectScreen owner;

    RightHandle(WorldSelectScreen owner, GameContext context, TexturedPoly sprite) {
        super(context, 0, sprite);
        this.owner = owner;
    }

    @Override
    public final void drawIdle(float alpha) {
        QuadBatch.pushMatrix();
        QuadBatch.scaleXY(this.owner.rightScaleX.valueAt(alpha) * this.owner.pulseScaleX.valueAt(alpha), this.owner.rightScaleY.valueAt(alpha) * this.owner.pulseScaleY.valueAt(alpha));
        QuadBatch.setColor(Color.WHITE);
        this.getTexture().draw();
        QuadBatch.popMatrix();
    }

    @Override
    public final void drawHighlighted(float alpha) {
        QuadBatch.pushMatrix();
        QuadBatch.scaleXY(this.owner.rightScaleX.valueAt(alpha) * this.owner.pulseScaleX.valueAt(alpha), this.owner.rightScaleY.valueAt(alpha) * this.owner.pulseScaleY.valueAt(alpha));
        QuadBatch.setColor(Color.WHITE);
        this.getTexture().draw();
        // A second pass at half alpha over the normal draw makes the highlighted state brighter.
        QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 0.5F);
        this.getTexture().draw();
        QuadBatch.popMatrix();
    }

    @Override
    public final void update() {
        // Passes 1 where LeftHandle passes -1; otherwise the two actions are the same.
        WorldSelectScreen.access$900(this.owner);
        WorldSelectScreen.access$1000(this.owner, 1);
    }
}
