/*
 * Draws a StageButton's progressText in opaque white with its numberFontB, inside a matrix pushed
 * from the button's lockTransform, so the label moves with that transform. The pop restores the
 * previous matrix.
 */
package game;

import app.body.Renderable;
import app.graphics.QuadBatch;

final class StageButtonLabel implements Renderable {
   private StageButton owner;

   StageButtonLabel(StageButton owner) {
      this.owner = owner;
   }

   @Override
   public final void render(float alpha) {
      QuadBatch.pushMatrixFrom(this.owner.lockTransform);
      QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 1.0F);
      this.owner.numberFontB.draw(this.owner.progressText, 0, -19, 17);
      QuadBatch.popMatrix();
   }
}
