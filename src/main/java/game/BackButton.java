package game;

import app.body.poly.TexturedPoly;

final class BackButton extends SpriteButton {
   private OptionsScreen owner;

   BackButton(OptionsScreen owner, GameContext game, TexturedPoly quad) {
      super(game, 10, quad);
      this.owner = owner;
   }

   /**
    * Activating the button hands back to the screen manager's leave-options step.
    */
   @Override
   public final void update() {
      this.getGame().getScreenManager().leaveOptions();
   }
}
