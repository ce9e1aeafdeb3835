package game;

import app.body.poly.TexturedPoly;

final class SpellSprite extends SpriteButton {
   private StageSelectScreen3 owner;

   SpellSprite(StageSelectScreen3 screen, GameScreen game, TexturedPoly poly) {
      super(game, 0, poly);
      this.owner = screen;
   }

   /**
    * Always advances the screen manager, with no dialog check.
    */
   @Override
   public final void update() {
      this.getGame().getScreenManager().advance();
   }
}
