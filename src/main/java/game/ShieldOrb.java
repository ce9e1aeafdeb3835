package game;

import app.graphics.Color;

public final class ShieldOrb extends Defaults {
    private static final Color DEFAULT_COLOR = new Color(0.5f, 0.5f, 1.0f);

    public ShieldOrb(GameScreen gameScreen, float x, float y) {
        super(gameScreen, x, y);
        setHealth(100);
    }

    @Override
    public final Color getColor() {
        Color color = super.getColor();
        return color == Color.WHITE ? DEFAULT_COLOR : color;
    }

    @Override
    public final void spawnBubbles(Actor actor, float x, float y, HitInfo hit) {
        super.spawnBubbles(actor, x, y, hit);
        game.getLevelView().addEntity(new ImpactEffect(game, getPosition().x, getPosition().y));
    }
}
