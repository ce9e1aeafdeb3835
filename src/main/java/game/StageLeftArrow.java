/*
 * Draws the left page arrow and, when pressed outside a dialog, moves the owner screen one page
 * toward offset 0. It holds no state of its own: its scale and its action both read fields and
 * methods of the owner screen.
 */
package game;

import app.body.poly.TexturedPoly;
import app.graphics.Color;
import app.graphics.QuadBatch;

/**
 * Button whose scale on each axis is the product of two owner animations sampled at partialTick.
 */
final class StageLeftArrow extends SpriteButton {
   private StageListScreen owner;

   StageLeftArrow(StageListScreen screen, GameContext game, TexturedPoly poly) {
      super(game, 0, poly);
      this.owner = screen;
   }

   @Override
   public final void drawIdle(float partialTick) {
      QuadBatch.pushMatrix();
      // The x scale is leftAnimMid times leftAnimTop and the y scale is rightAnimMid times
      // rightAnimTop. Both Mid curves target 1 only while the left move is allowed, so the arrow
      // shrinks toward zero otherwise. Both Top curves target 0.8 while highlighted, so an active
      // arrow settles at 0.8 × 1 = 0.8.
      QuadBatch.scaleXY(this.owner.leftAnimMid.sample(partialTick) * this.owner.leftAnimTop.sample(partialTick), this.owner.rightAnimMid.sample(partialTick) * this.owner.rightAnimTop.sample(partialTick));
      QuadBatch.setColor(Color.WHITE);
      this.getSprite().draw();
      QuadBatch.popMatrix();
   }

   @Override
   public final void drawHighlighted(float partialTick) {
      QuadBatch.pushMatrix();
      QuadBatch.scaleXY(this.owner.leftAnimMid.sample(partialTick) * this.owner.leftAnimTop.sample(partialTick), this.owner.rightAnimMid.sample(partialTick) * this.owner.rightAnimTop.sample(partialTick));
      QuadBatch.setColor(Color.WHITE);
      this.getSprite().draw();
      // A second pass at half alpha brightens the highlighted arrow.
      QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 0.5F);
      this.getSprite().draw();
      QuadBatch.popMatrix();
   }

   @Override
   public final void update() {
      // Ignored while the owner's dialog is shown.
      if(!this.owner.dialog.isShown()) {
         this.owner.updateArrows();
         // Direction 1 adds rowHeight to the snap target, clamped to the scroll range.
         this.owner.swipeBy(1);
      }

   }
}
