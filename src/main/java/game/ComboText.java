/*
 * Shows a short-lived combo popup: a translucent burst image behind a "combo" label and a number
 * drawn with a digit font, centred on a point kept inside the letterbox clip bounds. The
 * constructor places it once, step ages it one frame per tick, and render derives all scaling from
 * the age plus the partial tick. isActive turns false once the age reaches the 45-frame lifetime.
 * The images and font are loaded by the first instance and shared statically by every later one.
 */
package game;

import app.body.BaseBody;
import app.geometry.FloatBounds;
import app.geometry.Mathf;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.texture.Image;

public final class ComboText extends BaseBody {
   private int offsetX;
   private int screenX;
   private int depth;
   private float scale;
   private int lifetime;
   private float textWidth;
   private int screenY;
   private int age;
   private String text;
   private float baseScale;
   private int offsetY;
   /**
    * Shared by all instances; the comboFont null check in the constructor loads all three
    * together.
    */
   private static DigitRenderer comboFont;
   private static Image comboImage;
   private static Image burstImage;
   private static final int fadeInFrames = 3;
   private static final float fadeInRate = 1.0F / (float)fadeInFrames;
   private static final int popInFrames = 9;
   private static final float popInRate = 1.0F / (float)popInFrames;
   private static final int fadeOutFrames = 9;
   private static final float fadeOutRate = 1.0F / (float)fadeOutFrames;
   private static final int scaleInFrames = 7;
   private static final float scaleInRate = 1.0F / (float)scaleInFrames;

   public ComboText(GameContext game, String text, float baseScale, int x, int y, float scale) {
      this.scale = scale;
      this.lifetime = 45;
      this.depth = ResourceIds.makeTileId(100, game.getSeed());
      if (comboFont == null) {
         comboFont = new DigitRenderer(game, "text_overlay/combo_", -1);
         comboImage = game.getResourceManager().loadImage("text_overlay/combo_combo.png");
         burstImage = game.getResourceManager().loadImage("text_overlay/combo_burst.png");
      }

      this.text = text;
      this.baseScale = baseScale;
      FloatBounds bounds = Letterbox.getClipBounds();
      this.textWidth = comboFont.measure(text);
      float textHeight = comboFont.getHeight();
      // The margin is half the burst image's width at its drawn size, which keeps the burst inside
      // the clip bounds; with half-width 64, baseScale 1 and scale 0.5, x is clamped to 32 inside
      // each edge.
      float marginX = (float)burstImage.halfWidth * baseScale * scale;
      float marginY = (float)burstImage.halfWidth * baseScale * scale;
      x = Math.round(Mathf.clamp((float)x, bounds.minX + marginX, bounds.maxX - marginX));
      y = Math.round(Mathf.clamp((float)y, bounds.minY + marginY, bounds.maxY - marginY));
      // Negative half sizes, so translating by them later centres the number on the popup point.
      this.offsetX = -Math.round(this.textWidth * 0.5F);
      this.offsetY = -Math.round(textHeight * 0.5F);
      this.screenX = x;
      this.screenY = y;
   }

   @Override
   public final void step() {
      ++this.age;
   }

   @Override
   public final void render(float partialTick) {
      float time = (float)this.age + partialTick;
      QuadBatch.pushMatrix();
      QuadBatch.translate((float)this.screenX, (float)this.screenY);
      float burstScale = this.baseScale;
      // The burst grows quadratically over the first 7 frames: at time 3.5 progress is 0.5 and the
      // burst is a quarter of baseScale.
      if (time < (float)scaleInFrames) {
         float progress = scaleInRate * time;
         burstScale *= progress * progress;
      }

      // Shrinks quadratically over the last 9 of the 45 frames; at time 40.5 the factor is (1 -
      // 4.5/9)² = 0.25.
      if (time > (float)(this.lifetime - fadeOutFrames)) {
         burstScale *= (1.0F - fadeOutRate * (time - (float)(this.lifetime - fadeOutFrames))) * (1.0F - fadeOutRate * (time - (float)(this.lifetime - fadeOutFrames)));
      }

      QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 0.5F);
      QuadBatch.pushMatrix();
      QuadBatch.scale(burstScale * this.scale);
      burstImage.drawAligned(0, 0, 3);
      QuadBatch.popMatrix();
      float textScale = this.baseScale;
      // The text grows linearly over 9 frames and shrinks linearly over the final 3, reaching zero
      // at age 45.
      if (time < (float)popInFrames) {
         textScale *= popInRate * time;
      }

      if (time > (float)(this.lifetime - fadeInFrames)) {
         textScale *= 1.0F - fadeInRate * (time - (float)(this.lifetime - fadeInFrames));
      }

      QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 1.0F);
      // Applied without its own push, so the label and number below both inherit textScale until
      // the outer pop.
      QuadBatch.scale(textScale);
      QuadBatch.pushMatrix();
      QuadBatch.scale(0.8F);
      comboImage.drawAligned(0, 3, 33);
      QuadBatch.popMatrix();
      QuadBatch.translate((float)this.offsetX, (float)(this.offsetY - 27));
      comboFont.draw(this.text);
      QuadBatch.popMatrix();
   }

   @Override
   public final boolean isActive() {
      return this.age < this.lifetime;
   }

   @Override
   public final int getDrawOrder() {
      return this.depth;
   }
}
