/*
 * Short-lived electric effect that, on contact, knocks a target back and hits it with electric
 * damage credited to the sprite it was given. The hit velocity comes from the bolt's own speed
 * scaled by its inverse lifetime, aimed along the line from bolt to target.
 */
package game;

import app.geometry.Mathf;

public final class ElectricBolt extends TimedEffect implements Expirable {
    /**
     * One shared electric damage type is reused for every hit.
     */
    private static final DamageType ELECTRIC_BOLT = new DamageType(Element.ELECTRIC);
    private Trackable sprite;
    private int damage;

    public ElectricBolt(GameContext game, Trackable sprite, float x, float y) {
        super(game, x, y, 160.0f, 6, false);
        this.sprite = sprite;
        // The value is derived from the game seed and is what getDrawOrder returns.
        this.damage = ResourceIds.makeTileId(51, game.getSeed());
    }

    @Override
    public final int getDrawOrder() {
        return damage;
    }

    @Override
    public final void onHit(Spell target) {
        // The angle is in degrees, matching the cosDeg and sinDeg calls below.
        float angle = Mathf.directionTo(this.getPosition(), target.getPosition());
        float boltSpeed = this.speed * this.invLifetime;

        target.push(angle, 1.0f);
        // The velocity splits boltSpeed into x and y parts, so a target straight to the right gets
        // (boltSpeed, 0).
        target.applyHit(this.sprite, 100,
                Mathf.cosDeg(angle) * boltSpeed, boltSpeed * Mathf.sinDeg(angle),
                ELECTRIC_BOLT);
    }

    @Override
    public final boolean isFinished() {
        return true;
    }
}
