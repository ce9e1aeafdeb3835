/*
 * A sprite button on the world select screen that, when pressed, asks the game's screen manager to
 * go back to the title.
 */
package game;

import app.body.poly.TexturedPoly;

final class WorldBackButton extends SpriteButton {
    private WorldSelectScreen owner;

    WorldBackButton(WorldSelectScreen owner, GameContext context, TexturedPoly sprite) {
        super(context, 0, sprite);
        this.owner = owner;
    }

    @Override
    public final void update() {
        // Returns to the title through the screen manager when pressed.
        this.getGame().getScreenManager().returnToTitle();
    }
}
