/*
 * An orb with 100 starting health and a light blue default tint that drops a coin pickup where it
 * explodes.
 */
package game;

import app.graphics.Color;

public final class ShieldOrb extends Defaults {
    private static final Color DEFAULT_COLOR = new Color(0.5f, 0.5f, 1.0f);

    public ShieldOrb(GameContext gameScreen, float x, float y) {
        super(gameScreen, x, y);
        setHealth(100);
    }

    @Override
    public final Color getTint() {
        Color color = super.getTint();
        // This is an identity check: the default is used only when the parent returns the
        // Color.WHITE instance itself.
        return color == Color.WHITE ? DEFAULT_COLOR : color;
    }

    @Override
    public final void explode(Trackable actor, float x, float y, DamageType hit) {
        super.explode(actor, x, y, hit);
        game.getLevelView().addEntity(new CoinPickup(game, getPosition().x, getPosition().y));
    }
}
