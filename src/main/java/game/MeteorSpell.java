/*
 * A meteor projectile that flies in a straight line for a fixed number of steps. It pierces
 * enemies and damages each one once, and explodes into an impact effect when it meets terrain. The
 * constructor starts the meteor 30 steps back along its velocity and works out where its path
 * enters the 800x480 stage rectangle. From that point it derives the frame of impact and the path
 * length that the smoke trail covers. Static scratch vectors are shared by all instances and
 * rewritten by every constructor, so the constructor copies the results it needs into instance
 * fields.
 */
package game;

import app.body.Body;
import app.body.Contact;
import app.body.ContactListener;
import app.body.PhysicsBody;
import app.body.poly.TexturedPoly;
import app.geometry.Bounds;
import app.geometry.Cycle;
import app.geometry.Mathf;
import app.geometry.SineCycle;
import app.geometry.Shapes;
import app.geometry.Vector;
import app.graphics.Color;
import app.graphics.QuadBatch;
import app.texture.Image;

import java.util.ArrayList;
import java.util.List;

public final class MeteorSpell extends PhysicsBody
        implements Trackable {
    /**
     * Corners of the stage rectangle, x from 0 to 800 and y from 20 to 480, walked in order as the
     * edges of a closed polygon.
     */
    private static Vector[] STAGE_RECT;
    public static final Vector[] WIDE_RECT;
    private static final DamageType physicsMaterial;
    private static final int MAX_LIFE;
    /**
     * Shared output slots for the two edge crossings; every constructor overwrites them and may
     * swap their order.
     */
    public static final Vector[] SEGMENTS;
    /**
     * Shared end point of the flight path, reused by each constructor.
     */
    private static final Vector scratch;
    private int age;
    /**
     * Enemies already pierced; collideWith checks it so that each one is damaged at most once.
     */
    private List hitEntities = new ArrayList();
    private Cycle glowAnimation = new SineCycle(0.0F, 0.8F, 1.2F, 7.5F);
    private Cycle trailFade = new SineCycle(0.0F, 0.8F, 1.0F, 7.5F);
    private GameContext game;
    private Caster owner;

    /**
     * Set to MAX_LIFE plus 30, which is 90 steps; isActive is true while age is below it, and a
     * terrain hit sets age to it to end the meteor early.
     */
    private int lifetime;

    private TexturedPoly meteorModel;

    private int damage;
    private float angle2;
    private float impactX;
    private float impactY;
    private float impactDistance;
    private int explodeFrame;
    /**
     * 1 / explodeFrame, so age times frameStep runs from 0 to 1 over the approach to the impact
     * point.
     */
    private float frameStep;

    public MeteorSpell(GameContext game, Caster caster, float posX, float posY, float velX, float velY) {
        super(true);
        this.game = game;
        owner = caster;
        lifetime = (MAX_LIFE + 30);

        meteorModel = game.getResourceManager().getObject("spells/over/meteor.poly");

        damage = ResourceIds.makeTileId(20, game.getSeed());
        setVertices(meteorModel.getVertices());
        // Starts 30 velocity steps behind the given point; for example, velocity (4, -3) from
        // (400, 300) starts at (280, 390).
        setPosition(posX - 30.0F * velX, posY - 30.0F * velY);setVelocity(velX, velY);

        setRadius(8.0F);
        angle2 = Mathf.angle(getVelocity());

        // The path is taken as the segment from the start position to where the meteor would be
        // after lifetime steps at constant velocity.
        scratch.setXY(getPosition().x + getVelocity().x * lifetime, getPosition().y + getVelocity().y * lifetime);int i = 0;
        Vector curIn;
        Vector curOut;
        Vector ignoredIn;
        // collect up to two points where the flight path crosses the stage rectangle
        for (int j = 0; (i < STAGE_RECT.length) && (j < 2); i++) {
            curIn = STAGE_RECT[i];
            curOut = STAGE_RECT[((i + 1) % STAGE_RECT.length)];
            ignoredIn = SEGMENTS[j];
            // Each stage edge is tested against the path, and j grows by the count that
            // segmentIntersection returns, stopping once two crossings are found. The same slot is
            // passed as both output arguments.
            j += Shapes.segmentIntersection(getPosition(), scratch, curIn, curOut, ignoredIn, ignoredIn);
        }
        // Orders the crossings so that slot 0 is the one nearer the start, where the meteor enters
        // the stage.
        if (Mathf.distance(getPosition(), SEGMENTS[0]) > Mathf.distance(getPosition(), SEGMENTS[1])) {
            Vector vTmp = SEGMENTS[0];
            SEGMENTS[0] = SEGMENTS[1];
            SEGMENTS[1] = vTmp;
        }
        // Moves the entry point back by one velocity step.
        SEGMENTS[0].subtractXY(getVelocity().x, getVelocity().y);

        impactX = SEGMENTS[0].x;
        impactY = SEGMENTS[0].y;
        impactDistance = Mathf.distance(SEGMENTS[0], SEGMENTS[1]);
        // Number of whole steps needed to reach the entry point; for example, 300 units at speed
        // 10 gives 30.
        explodeFrame = (int) (getPosition().distanceTo(SEGMENTS[0]) / getVelocity().length());

        frameStep = (1.0F / explodeFrame);

        game.getEffects().playIfActive("meteor_release.wav");
    }

    @Override
    public final Caster getTrackingId() {
        return owner;
    }

    @Override
    public final int getDrawOrder() {
        return damage;
    }

    @Override
    public final boolean isActive() {
        return age < lifetime;
    }

    @Override
    public final void step() {
        super.step();
        glowAnimation.advance();
        trailFade.advance();
        age += 1;
    }

    @Override
    public final void collideWith(Body other) {
        // Inactive meteors and enemies already hit are ignored.
        if ((!isActive()) || (hitEntities.contains(other))) {
            return;
        }
        Contact ec = Body.createContact(this, other);
        if (ec != null)
            if ((other instanceof Spell)) {
                game.getEffects().addCombo(SoundPlayer.coinGroup, "meteor_pierce.wav");
                Spell t = (Spell) other;
                // Enemies are hit with 300 and the meteor's velocity as the push, but the meteor
                // keeps flying.
                t.applyHit(this, 300, getVelocity().x, getVelocity().y, physicsMaterial);
                hitEntities.add(t);
            } else if ((other.getLayer() & Layer.TERRAIN) != 0) {
                // Terrain is ignored until 3 steps past the expected impact frame. After that,
                // setting age to lifetime makes isActive false and stops later collisions.
                if (age > explodeFrame + 3) {
                    age = lifetime;

                    float eventX = getPosition().x;
                    if (ec.time > 0.0F) {
                        // A positive contact time moves the effect forward along x to where the
                        // contact happens within the step.
                        eventX += ec.time * getVelocity().x;
                    }
                    game.getLevelView().addEntity(new MeteorImpactEffect(game, eventX));
                    game.getEffects().playSoundAlias("meteor_explosion.wav");
                }
            }
    }

    @Override
    public final void collectOverlaps(Bounds bounds, ContactListener listener) {
        listener.onContact(this, damage);
    }

    @Override
    public final void render(float step) {
        // Until the impact frame, a smoke strip is drawn from the impact point along the flight
        // angle, as long as the path inside the stage.
        if (age < explodeFrame) {
            QuadBatch.pushMatrix();
            float frameTime = (age + step) * frameStep;
            // Alpha is 1 - t^3, so it stays high and then drops late; for example, t = 0.5 gives
            // 0.875.
            QuadBatch.setColorScaled(Color.WHITE, 1.0F - frameTime * frameTime * frameTime);

            QuadBatch.translate(impactX, impactY);QuadBatch.rotate(angle2);

            Image puffImage = game.getResourceManager().loadImage("spells/over/smoke_white_puff_1.png");
            float[] texCoords = puffImage.getTexCoords();

            float u0 = texCoords[0];
            float v0 = texCoords[1];
            float u1 = texCoords[2];
            float v1 = texCoords[3];
            float puffWidth = impactDistance;
            float puffHeight = 10.0F;
            float texScaleX = (u1 - u0) * 0.16F;

            // A window 0.16 of the texture width wide is taken from the puff texture; its start is
            // set from frameTime through Mathf.lerp between 0.55 and 0.
            float sliceV0 = u0 + (u1 - u0) * Mathf.lerp(frameTime, 0.55F, 0.0F);
            QuadBatch.bindTexture(puffImage.getTextures()[0]);
            QuadBatch.drawQuad(0.0F, -0.5F * puffHeight, puffWidth, puffHeight, sliceV0, v0, sliceV0 + texScaleX, v1);

            QuadBatch.popMatrix();
        }
        QuadBatch.pushMatrix();

        Vector myPos = getPosition();
        // Position and, below, angle are pushed forward by step times velocity so that drawing
        // falls between physics steps.
        Vector myVel = getVelocity();QuadBatch.translate(myPos.x + myVel.x * step, myPos.y + myVel.y * step);

        QuadBatch.pushMatrix();

        QuadBatch.rotate(angle2 + 90.0F);

        Image trailImage = game.getResourceManager().loadImage("spells/over/meteor_trail.png");
        QuadBatch.translateX(-trailImage.halfWidth);
        // The trail is stretched along y by 9 times the current glow cycle value.
        QuadBatch.scaleY(9.0F * glowAnimation.valueAt(step));

        QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 0.85F * trailFade.valueAt(step));

        trailImage.draw();
        QuadBatch.popMatrix();

        QuadBatch.rotate(getAngle() + getAngularVelocity() * step);
        QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 1.0F);

        meteorModel.getTexture().draw();
        QuadBatch.popMatrix();
    }

    @Override
    public final int getLayer() {
        return Layer.PROJECTILE;
    }

    @Override
    public final int getCollisionMask() {
        return Layer.ENEMY | Layer.TERRAIN;
    }

    @Override
    public final boolean isFinished() {
        return true;
    }

    static 
    {
        // Extends past the stage rectangle on every side.
        STAGE_RECT = Vector.fromPairs(new float[]{0.0F, 20.0F, 800.0F, 20.0F, 800.0F, 480.0F, 0.0F, 480.0F});
        WIDE_RECT = Vector.fromPairs(new float[]{-300.0F, 20.0F, 1100.0F, 20.0F, 1100.0F, 780.0F, -300.0F, 780.0F});
        physicsMaterial = new DamageType(Element.PHYSICAL);

        MAX_LIFE = 60;
        SEGMENTS = new Vector[]{new Vector(), new Vector()};
        scratch = new Vector();
    }
}
