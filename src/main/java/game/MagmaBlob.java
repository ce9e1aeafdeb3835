/*
 * Physics projectile for the volcano spell. While active it moves through PhysicsBody.step, gains
 * downward velocity each step, turns toward its heading and cycles three magma frames, and its
 * collision mask lets it hit enemies and terrain. The first contact, or dropping below y 0, ends
 * the flight by clearing active and the mask. From then on step only counts age, render draws a
 * rising, growing, fading puff, and after 15 such steps isActive returns false. Two flags split
 * the phases: active for flight and alive for what isActive reports.
 */
package game;

import app.body.Body;
import app.body.Contact;
import app.body.PhysicsBody;
import app.body.poly.TexturedPoly;
import app.geometry.Cycle;
import app.geometry.Mathf;
import app.geometry.SineCycle;
import app.geometry.Vector;
import app.graphics.QuadBatch;
import app.texture.Image;
import app.texture.PlacedImage;

/**
 * Magma blob that falls under gravity and turns to face its motion. It stops at the first contact
 * or at the ground, then shows a smoke puff for frameCount steps before isActive turns false.
 */
public final class MagmaBlob extends PhysicsBody implements Trackable {
    /**
     * Shared by all blobs: three magma frames cycled in flight and one puff image, loaded together
     * on the first construction.
     */
    private static TexturedPoly[] volcanoFrames;
    private static Image smokeImage;
    private GameContext game;
    private static DamageType defaultElement = new DamageType(Element.FIRE);
    /**
     * True during flight. Once cleared, collideWith does nothing and both step and render switch
     * to the puff.
     */
    private boolean active = true;
    private float rotation;
    /**
     * Set to 0 at the same moment active is cleared, so getCollisionMask reports no targets for
     * the rest of the blob's life.
     */
    private int hitsLeft;
    /**
     * Stays true through the puff and turns false 15 steps after the flight ends.
     */
    private boolean alive;
    /**
     * Steps since the flight ended; it drives the puff's progress.
     */
    private int age;
    private static final int frameCount = 15;
    /**
     * At 1/15, smoke progress runs from 0 to 1 over the 15 steps after impact.
     */
    private static final float frameTime = 1.0F / (float) frameCount;
    /**
     * Counts steps from 0 to 3 within one frame, while frameIndex picks which of the three
     * volcanoFrames shows.
     */
    private int subFrame;
    private int frameIndex;
    /**
     * Advanced once per flight step; render turns its value v into opacity 0.75 + 0.25v, so v of 1
     * draws the blob fully opaque.
     */
    private Cycle jitter;
    private Trackable caster;
    /**
     * Draw order from ResourceIds.makeTileId with 9 and the game seed, returned by getDrawOrder.
     */
    private int layer;
    private PlacedImage currentFrame;

    public MagmaBlob(GameContext context, Trackable caster, float x, float y, float velocityX, float velocityY) {
        super(true);
        // getCollisionMask returns this value; it is zeroed when the blob hits something or the
        // ground.
        this.hitsLeft = Layer.ENEMY | Layer.TERRAIN;
        this.alive = true;
        this.subFrame = 0;
        this.frameIndex = 0;
        this.jitter = new SineCycle(0.0F, 0.0F, 1.0F, 30.0F);
        this.game = context;
        this.layer = ResourceIds.makeTileId(9, context.getSeed());
        // The frames and smoke image are static and loaded by the first instance only.
        if (volcanoFrames == null) {
            volcanoFrames = new TexturedPoly[3];
            volcanoFrames[0] = context.getResourceManager().getObject("spells/over/volcano_magma_1.poly");
            volcanoFrames[1] = context.getResourceManager().getObject("spells/over/volcano_magma_2.poly");
            volcanoFrames[2] = context.getResourceManager().getObject("spells/over/volcano_magma_3.poly");
            smokeImage = context.getResourceManager().loadImage("spells/over/smoke_white_puff_2.png");
        }

        // Shape and first texture come from frame 0; later frames change only the texture, never
        // the vertices.
        this.setVertices(volcanoFrames[0].getVertices());
        this.currentFrame = volcanoFrames[0].getTexture();
        this.caster = caster;
        this.setPosition(x, y);
        this.setVelocity(velocityX, velocityY);
        // The starting angle matches the launch direction.
        this.setAngle(Mathf.angle(this.getVelocity()));
        context.getEffects().playSoundAlias("volcano_magma_release.wav");
        // Random angle from Mathf.nextFloat(360), used only to rotate the puff.
        this.rotation = Mathf.nextFloat(360.0F);
    }

    @Override
    public final Caster getTrackingId() {
        // Returns the caster's tracking id rather than one of the blob's own.
        return this.caster.getTrackingId();
    }

    @Override
    public final int getDrawOrder() {
        return this.layer;
    }

    @Override
    public final boolean isActive() {
        return this.alive;
    }

    @Override
    public final void collideWith(Body other) {
        // After the flight has ended, later contacts leave the blob unchanged.
        if (this.active) {
            Contact contact;
            // A null contact leaves position, mask and sound untouched.
            if ((contact = Body.createContact(this, other)) != null) {
                float time = contact.time;
                Vector position = this.getPosition();
                Vector velocity = this.getVelocity();
                // Moves the blob to the contact point. For example, velocity (10, -4) with time
                // 0.5 moves it by (5, -2).
                if (time > 0.0F) {
                    position.x += velocity.x * time;
                    position.y += velocity.y * time;
                }

                // Only Spell bodies are struck, in the blob's direction of travel; other bodies
                // just stop it.
                if (other instanceof Spell) {
                    ((Spell) other).applyHit(this.caster, 120, velocity.x, velocity.y, defaultElement);
                }

                // Inactive means no further collisions, and the smoke phase begins on the next
                // step.
                this.active = false;
                // Clearing the mask together with active means the blob reports nothing to collide
                // with from here on.
                this.hitsLeft = 0;
                // The impact sound plays once, since active is already false for any later
                // contact.
                this.game.getEffects().playSoundAlias("volcano_magma_impact.wav");
            }
        }

    }

    @Override
    public final void step() {
        if (this.active) {
            super.step();
            // Gravity is added after the superclass step, so it affects the next step's movement.
            this.getVelocity().y += -0.48F;
            // turn the blob towards its direction of travel
            float angleDiff = Mathf.wrapDegrees(Mathf.atan2Deg(this.getVelocity().y, this.getVelocity().x) - this.getAngle());
            float direction = Mathf.sign(angleDiff);
            float speed = this.getVelocity().length();
            // Below speed 0.1 the blob does not turn. Otherwise it turns by half the speed, capped
            // at the remaining gap; at speed 10 that is at most 5 degrees.
            if (speed > 0.1F) {
                // Below the speed threshold the previous angular velocity is left as it was.
                float turn = direction * speed * 0.5F;
                // Sets the angular velocity, not the angle. Speed 10 and a gap of -3 give a turn
                // of -5, whose size exceeds 3, so -3 is used and the blob lines up exactly.
                this.setAngularVelocity(!(Math.abs(turn) > Math.abs(angleDiff)) ? turn : angleDiff);
            }

            // Hitting the ground ends the flight like an impact, but no sound plays and nothing is
            // struck.
            if (this.getPosition().y < 0.0F) {
                // Clamped to the ground line so the puff starts at y 0 and not below it.
                this.getPosition().y = 0.0F;
                this.active = false;
                this.hitsLeft = 0;
            }

            // Jitter and frames advance only in flight; the puff is driven by age instead.
            this.jitter.advance();
            ++this.subFrame;
            // The frame advances every 3 steps and cycles through 3 frames, so a full cycle takes
            // 9 steps.
            if (this.subFrame == 3) {
                this.subFrame = 0;
                ++this.frameIndex;
                if (this.frameIndex == 3) {
                    this.frameIndex = 0;
                }

                // Only the texture is swapped; the vertices stay those of frame 0.
                this.currentFrame = volcanoFrames[this.frameIndex].getTexture();
            }
        } else {
            // Counts steps since impact; at 15 the blob stops being static.
            ++this.age;
            // With frameCount 15, alive turns false on the 15th step after the flight ends, when
            // (age + alpha) * frameTime reaches 1.
            if (this.age == frameCount) {
                this.alive = false;
            }
        }

    }

    @Override
    public final void render(float alpha) {
        // Stays 1 through the first third of the puff.
        float smokeAlpha = 1.0F;
        Vector position = this.getPosition();
        Vector velocity = this.getVelocity();
        if (this.active) {
            // White tint, so only the jitter-driven opacity changes how the magma frame looks.
            QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 0.75F + 0.25F * this.jitter.valueAt(alpha));
            QuadBatch.pushMatrix();
            // Only the flying blob is interpolated by velocity; the smoke is drawn at the stop
            // point.
            QuadBatch.translate(position.x + velocity.x * alpha, position.y + velocity.y * alpha);
            // The angle is extrapolated by the angular velocity in the same way as the position.
            QuadBatch.rotate(this.getAngle() + this.getAngularVelocity() * alpha);
            // The frame's own translation places the texture relative to the body origin, applied
            // after the rotation.
            Vector offset = this.currentFrame.getTransform().translation;
            QuadBatch.translate(offset.x, offset.y);
            this.currentFrame.getImage().draw();
            QuadBatch.popMatrix();
        } else {
            // smoke puff rises, grows and fades out after the impact
            float progress = ((float) this.age + alpha) * frameTime;
            // The puff stays fully opaque for the first third. The factor is about 1 / 0.67, so
            // fade reaches 0 at progress 1. At progress 0.665, fade is 0.5 and alpha is 0.25.
            if (progress > 0.33F) {
                // At age 12 and alpha 0, progress is 0.8, so fade is 1 - 0.47 * 1.4925 ≈ 0.30 and
                // the alpha drawn is about 0.09.
                float fade = 1.0F - (progress - 0.33F) * 1.4925373F;
                smokeAlpha = fade * fade;
            }

            // A black tint over the puff image makes the smoke dark.
            QuadBatch.setColorRgba(0.0F, 0.0F, 0.0F, smokeAlpha);
            QuadBatch.pushMatrix();
            // The rise of 25 * (2p - p²) is fast at first and slows to 25 at p = 1, while the
            // scale grows from 1.5 to 4.5.
            QuadBatch.translate(position.x, (2.0F * progress - progress * progress) * 25.0F + position.y);
            // At age 10 and alpha 0, progress is 0.667, which gives scale 3.5 and a rise of 25 *
            // (1.333 - 0.444) ≈ 22.2.
            QuadBatch.scale(1.5F + 3.0F * progress);
            QuadBatch.rotate(this.rotation);
            // Centring the image makes the rotation turn about its middle.
            QuadBatch.translate(-smokeImage.halfWidth, -smokeImage.halfHeight);
            smokeImage.draw();
            QuadBatch.popMatrix();
        }

    }

    @Override
    public final int getLayer() {
        // Reports PROJECTILE as its type in both phases; its own mask decides what it hits.
        return Layer.PROJECTILE;
    }

    @Override
    public final int getCollisionMask() {
        return this.hitsLeft;
    }

    @Override
    public final boolean isFinished() {
        // Always true, in flight and during the puff alike.
        return true;
    }
}
