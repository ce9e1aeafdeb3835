/*
 * A SpriteButton built from the given polygon, whose update hands control to the screen manager's
 * leaveStageSelect.
 */
package game;

import app.body.poly.TexturedPoly;

final class StageBackButton extends SpriteButton {
   private StageListScreen owner;

   StageBackButton(StageListScreen screen, GameContext game, TexturedPoly poly) {
      super(game, 0, poly);
      this.owner = screen;
   }

   /**
    * Always leaves stage select, with no dialog check.
    */
   @Override
   public final void update() {
      this.getGame().getScreenManager().leaveStageSelect();
   }
}
