/*
 * Draws the owning StageButton's levelId text in white under that button's status transform,
 * shifting it a unit left or right by its first character.
 */
package game;

import app.body.Renderable;
import app.graphics.Color;
import app.graphics.QuadBatch;

final class CharLabelRenderer implements Renderable {
   private StageButton owner;

   CharLabelRenderer(StageButton owner) {
      this.owner = owner;
   }

   @Override
   public final void render(float alpha) {
      QuadBatch.pushMatrixFrom(this.owner.statusTransform);
      char c = this.owner.levelId.charAt(0);
      int x;
      // Only the first character is checked: '1' or '4' gives x = -1, '2' or '3' gives x = 1, and
      // any other character gives 0.
      switch(c) {
      case '1':
      case '4':
         x = -1;
         break;
      case '2':
      case '3':
         x = 1;
         break;
      default:
         x = 0;
      }

      QuadBatch.setColor(Color.WHITE);
      this.owner.numberFontA.draw(this.owner.levelId, x, 0, 33);
      QuadBatch.popMatrix();
   }
}
