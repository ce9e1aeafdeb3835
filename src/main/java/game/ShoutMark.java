/*
 * Overlay that draws a mark image over the top of its owning spell for 22 ticks, opaque for the
 * first three quarters, then fading out while it grows. Once the owner dies, step jumps elapsed to
 * the end, so isActive turns false.
 */
package game;

import app.body.BaseBody;
import app.graphics.QuadBatch;
import app.texture.Image;

public final class ShoutMark extends BaseBody {
   /**
    * Draw order is makeTileId(80, 0) = 122683392.
    */
   private static final int layerId = ResourceIds.makeTileId(80, 0);
   private static final int duration = 22;
   private static final float invDuration = 1.0F / duration;
   private int elapsed;
   private Spell owner;
   private Image markImage;

   public ShoutMark(GameContext game, Spell spell) {
      this.owner = spell;
      this.markImage = game.getResourceManager().loadImage("spells/over/shout_mark.png");
   }

   @Override
   public final void step() {
      ++this.elapsed;
      if(!this.owner.isAlive()) {
         this.elapsed = duration;
      }

   }

   @Override
   public final void render(float partialTick) {
      float scale = 1.0F;
      QuadBatch.pushMatrix();
      QuadBatch.translate(this.owner.getXAt(partialTick), this.owner.getYTop(partialTick));
      // partialTick smooths progress between steps: elapsed 20 with partialTick 0.5 gives 20.5 /
      // 22 ≈ 0.93.
      float progress = (this.elapsed + partialTick) * invDuration;
      float alpha;
      // fade out and grow during the last quarter
      if(progress > 0.75F) {
         // fade runs from 0 to 1 over the last quarter; at progress 0.93 fade ≈ 0.73, so alpha ≈
         // 0.47 and scale ≈ 1.53, and at progress 1 alpha is 0 and scale is 2.
         float fade = 4.0F * (progress - 0.75F);
         alpha = 1.0F - fade * fade;
         scale = 1.0F + fade * fade;
      } else {
         alpha = 1.0F;
      }

      QuadBatch.setColorRgba(alpha, alpha, alpha, alpha);
      QuadBatch.scale(scale);
      this.markImage.drawAligned(0, 0, 33);
      QuadBatch.popMatrix();
   }

   @Override
   public final boolean isActive() {
      return this.elapsed < duration;
   }

   @Override
   public final int getDrawOrder() {
      return layerId;
   }
}
