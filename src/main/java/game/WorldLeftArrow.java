/*
 * Left arrow on the world select screen. Both draw methods scale the sprite by the owner's left
 * arrow curves times the shared pulse curves, sampled at alpha, and the highlighted state adds a
 * half-alpha second pass. A press refreshes the owner's arrows and snaps by direction 1.
 */
package game;

import app.body.poly.TexturedPoly;
import app.graphics.Color;
import app.graphics.QuadBatch;

/**
 * Left arrow. It mirrors WorldRightArrow, using the owner's left arrow curves.
 */
final class WorldLeftArrow extends SpriteButton {
    private WorldSelectScreen owner;

    WorldLeftArrow(WorldSelectScreen owner, GameContext context, TexturedPoly sprite) {
        super(context, 0, sprite);
        this.owner = owner;
    }

    @Override
    public final void drawIdle(float alpha) {
        QuadBatch.pushMatrix();
        // Each axis is the product of two curve samples, so the pulse rides on the arrow's own
        // scale; for example, 0.9 and 1.1 give 0.99.
        QuadBatch.scaleXY(this.owner.leftArrowX.sample(alpha) * this.owner.pulseX.sample(alpha), this.owner.leftArrowY.sample(alpha) * this.owner.pulseY.sample(alpha));
        QuadBatch.setColor(Color.WHITE);
        this.getSprite().draw();
        QuadBatch.popMatrix();
    }

    @Override
    public final void drawHighlighted(float alpha) {
        QuadBatch.pushMatrix();
        QuadBatch.scaleXY(this.owner.leftArrowX.sample(alpha) * this.owner.pulseX.sample(alpha), this.owner.leftArrowY.sample(alpha) * this.owner.pulseY.sample(alpha));
        QuadBatch.setColor(Color.WHITE);
        this.getSprite().draw();
        // A second pass at half alpha over the normal draw makes the highlighted state brighter.
        QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 0.5F);
        this.getSprite().draw();
        QuadBatch.popMatrix();
    }

    @Override
    public final void update() {
        // Passes 1 where WorldRightArrow passes -1; otherwise the two actions are the same.
        this.owner.updateArrows();
        this.owner.snapByDirection(1);
    }
}
