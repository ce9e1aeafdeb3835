/*
 * A drifting poison cloud body created with a position, velocity and angle. Each step ages it and
 * damps its velocity by 5 percent, and it turns inactive after 90 frames. While active, each Spell
 * it contacts takes a poison hit of 3 credited to the caster, with a push opposite that spell's
 * own velocity. Rendering fades its alpha from 0.6 to 0 between frames 67 and 90 and offsets its
 * position by velocity times partialTick.
 */
package game;

import app.geometry.Mathf;
import app.geometry.Vector;
import app.body.Body;
import app.body.PhysicsBody;
import app.body.poly.TexturedPoly;
import app.graphics.Color;
import app.graphics.QuadBatch;

public final class StinkCloud extends PhysicsBody {

    private static final int LIFETIME_FRAMES = 90;
    private static final int FADE_START_FRAMES = 67;
    private static final DamageType poisonDamage = new DamageType(Element.POISON);

    private GameContext game;
    private int renderLayer;
    private TexturedPoly cloudSprite;
    private int age;

    private boolean active = true;
    private Trackable caster;

    public StinkCloud(GameContext parent, Trackable caster, float x, float y, float angle, float velX, float velY) {
        super(true);
        game = parent;
        // The draw order comes from tile id 10 combined with the context's seed.
        renderLayer = ResourceIds.makeTileId(10, parent.getSeed());
        cloudSprite = parent.getResourceManager().getObjectAt(
                1.4f,
                "spells/over/stinkcloud.poly");
        setVertices(cloudSprite.getVertices());
        this.caster = caster;
        setPosition(x, y);
        setVelocity(velX, velY);
        setAngle(angle);
    }

    @Override
    public final int getDrawOrder() {
        return renderLayer;
    }

    @Override
    public final boolean isActive() {
        return active;
    }

    @Override
    public final void collideWith(Body other) {
        if (!active) {
            return;
        }
        // Only bodies that actually produce a contact are affected.
        if (Body.createContact(this, other) == null) {
            return;
        }
        if (other instanceof Spell) {
            Spell entity = (Spell) other;
            entity.applyHit(caster, 3, -entity.getVelocity().x, -entity.getVelocity().y, poisonDamage);
        }
    }

    @Override
    public final void step() {
        super.step();
        age++;
        if (age >= LIFETIME_FRAMES) {
            active = false;
        }
        // Damping compounds, so after 10 steps the speed is about 0.60 of its start.
        getVelocity().scaleInPlace(0.95f);
    }

    @Override
    public final void render(float partialTick) {
        float alpha = 0.6f;
        if (age > FADE_START_FRAMES) {
            // Scales alpha down linearly over the last frames. For example, age 78 with
            // partialTick 0.5 gives (78.5 - 67) / 23 = 0.5, so alpha is 0.3.
            alpha *= Mathf.remap((float) age + partialTick, FADE_START_FRAMES, LIFETIME_FRAMES, 1.0f, 0.0f);
        }
        QuadBatch.pushMatrix();
        Vector pos = getPosition();
        Vector vel = getVelocity();
        QuadBatch.translate(
                pos.x + vel.x * partialTick,
                pos.y + vel.y * partialTick);
        QuadBatch.rotate(getAngle());
        QuadBatch.setColorScaled(Color.WHITE, alpha);
        cloudSprite.getTexture().draw();
        QuadBatch.popMatrix();
    }

    @Override
    public final int getLayer() {
        return 0;
    }

    @Override
    public final int getCollisionMask() {
        return Layer.ENEMY;
    }
}
