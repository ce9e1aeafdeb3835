package game;

import app.body.poly.TexturedPoly;

final class ResetHandle extends Widget {
    private WorldSelectScreen owner;

    ResetHandle(WorldSelectScreen owner, GameContext context, TexturedPoly sprite) {
        super(context, 0, sprite);
        this.owner = owner;
    }

    @Override
    public final void update() {
        // Resets the level through the screen manager when pressed.
        this.getContext().getScreenManager().resetLevel();
    }
}
