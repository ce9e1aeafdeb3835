/*
 * The twin of WorldLeftArrow, using the right arrow curves and direction -1. Drawing scales the
 * sprite per axis, and a press refreshes the owner's arrows and then snaps.
 */
package game;

import app.body.poly.TexturedPoly;
import app.graphics.Color;
import app.graphics.QuadBatch;

/**
 * Right arrow. It scales by the owner's right arrow curves times the shared pulse curves.
 */
final class WorldRightArrow extends SpriteButton {
    private WorldSelectScreen owner;

    WorldRightArrow(WorldSelectScreen owner, GameContext context, TexturedPoly sprite) {
        super(context, 0, sprite);
        this.owner = owner;
    }

    @Override
    public final void drawIdle(float alpha) {
        QuadBatch.pushMatrix();
        // Both curves are sampled at alpha, so the scale follows them smoothly between steps.
        QuadBatch.scaleXY(this.owner.rightArrowX.sample(alpha) * this.owner.pulseX.sample(alpha), this.owner.rightArrowY.sample(alpha) * this.owner.pulseY.sample(alpha));
        QuadBatch.setColor(Color.WHITE);
        this.getSprite().draw();
        QuadBatch.popMatrix();
    }

    @Override
    public final void drawHighlighted(float alpha) {
        QuadBatch.pushMatrix();
        QuadBatch.scaleXY(this.owner.rightArrowX.sample(alpha) * this.owner.pulseX.sample(alpha), this.owner.rightArrowY.sample(alpha) * this.owner.pulseY.sample(alpha));
        QuadBatch.setColor(Color.WHITE);
        this.getSprite().draw();
        // A second pass at half alpha over the normal draw makes the highlighted state brighter.
        QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 0.5F);
        this.getSprite().draw();
        QuadBatch.popMatrix();
    }

    @Override
    public final void update() {
        // Passes -1 where WorldLeftArrow passes 1; otherwise the two actions are the same.
        this.owner.updateArrows();
        this.owner.snapByDirection(-1);
    }
}
