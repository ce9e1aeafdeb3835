package game;

import app.body.Body;
import app.body.poly.TexturedPoly;

public abstract class BaseSlideActor extends Spell {
    public BaseSlideActor(GameContext context, float x, int baseY, int level, TexturedPoly sprite) {
        // Spawn height is baseY + level * 25 + 70; for example, level 2 at baseY 100 spawns at y =
        // 220.
        super(context, x, (float) baseY + (float) (level * 25 + 70), false, sprite);
        this.setDropsOnDeath(true);
        this.setLevel(level);
    }

    @Override
    public final void step() {
        if (this.active && !this.animating) {
            this.advance();
            // Negated, so a positive getSpeed value moves the actor left.
            this.getVelocity().x = -this.getSpeed();
        }

        super.step();
    }

    public abstract float getSpeed();

    @Override
    public final void collideWith(Body other) {
        // keep the actor on its track: only horizontal movement survives a collision
        float y = this.getPosition().y;
        super.collideWith(other);
        this.getPosition().y = y;
        this.getVelocity().y = 0.0F;
        this.setAngularVelocity(0.0F);
        this.setAngle(0.0F);
    }
}
