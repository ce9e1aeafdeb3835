/*
 * The back button of the vault screen. When activated, it leaves the vault through the
 * GameContext's screen manager rather than through its owner.
 */
package game;

import app.body.poly.TexturedPoly;

final class VaultBackButton extends SpriteButton {
   private VaultScreen owner;

   VaultBackButton(VaultScreen owner, GameContext game, TexturedPoly quad) {
      super(game, 10, quad);
      this.owner = owner;
   }

   /**
    * Activating the button leaves the vault through the screen manager.
    */
   @Override
   public final void update() {
      this.getGame().getScreenManager().leaveVault();
   }
}
