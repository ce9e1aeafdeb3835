/*
 * Simulates and draws a firefly projectile. placeAt gives it a position, a velocity and an id.
 * step advances its wing, tail, body and glow cycles, applies gravity and turns it toward its
 * flight path. collideWith ends it with an explosion that damages nearby entities on behalf of the
 * anchor, and it also stops being active once its y position drops below zero. render draws static
 * images, shared by every instance, through a fixed nested stack of bone transforms, moving the
 * position and angle forward by the fraction t.
 */
package game;

import app.geometry.Bounds;
import app.geometry.Cycle;
import app.geometry.Mathf;
import app.geometry.SineCycle;
import app.geometry.Vector;
import app.body.Body;
import app.body.Contact;
import app.body.ContactListener;
import app.body.PhysicsBody;
import app.body.TileMapLoader;
import app.graphics.Color;
import app.graphics.Matrix3;
import app.graphics.QuadBatch;
import app.texture.Image;

/**
 * A skeletal-animated firefly projectile that explodes on contact and plays a
 * squirming sound during its first frames.
**/
public final class FireflyActor extends PhysicsBody implements Expirable {

    /**
     * Images are static, so every firefly draws the same textures, loaded by whichever instance is
     * constructed first.
     */
    private static Image fireflyGlow;
    private static Image frame12;
    private static Image frame11;
    private static Image frame10;
    private static Image frame09;
    private static Image frame08;
    private static Image frame07;
    private static Image frame06;
    private static Image frame04;
    private static Image frame03;
    private static Image frame02;
    private static Image frame00;

    /**
     * Rounds to 40; step compares the age against it after incrementing, so the squirm voice is
     * added on steps 1 to 39, which is 39 steps.
     */
    private static final int squirmLoopFrames = Math.round(39.9f);
    /**
     * Read only when each instance's cycles are built, so changing it later affects only fireflies
     * created afterwards.
     */
    private static float squirmSpeed = 7.5f;

    /**
     * Bone transforms for the skeleton; render combines each one with the transform of the bone
     * that encloses it, so their order of use matters.
     */
    private static final Matrix3 keyPose0 = new Matrix3( 1.0f,  0.0f,  0.0f,  0.0f,  1.0f,  0.0f );

    private static final Matrix3 keyPose1 = new Matrix3( 0.6819984f,  0.7313537f, -3.0f, -0.7313537f,  0.6819984f, -7.0f );
    private static final Matrix3 keyPose2 = new Matrix3( 1.0f,  0.0f, -2.0f,  0.0f,  1.0f, -5.0f );
    private static final Matrix3 keyPose3 = new Matrix3( 0.087155804f, -0.9961947f,  1.9006503f,  0.9961947f,  0.087155804f,-15.082983f );
    private static final Matrix3 keyPose4 = new Matrix3( 1.0f,  0.0f, -1.0f,  0.0f,  1.0f, -2.0f );
    private static final Matrix3 keyPose5 = new Matrix3( 0.34202015f, -0.9396926f,  0.056856155f,  0.9396926f,  0.34202015f, -5.3626785f );

    private static final Matrix3 keyPose6 = new Matrix3( 0.6156615f,  0.7880107f,-13.0f, -0.7880107f,  0.6156615f,-12.0f );
    private static final Matrix3 keyPose7 = new Matrix3( 1.0f,  0.0f,  0.0f,  0.0f,  1.0f, -5.0f );
    private static final Matrix3 keyPose8 = new Matrix3( 0.25881907f, -0.9659258f, -0.5929985f,  0.9659258f,  0.25881907f,-10.0787945f );
    private static final Matrix3 keyPose9 = new Matrix3( 1.0f,  0.0f, -3.0f,  0.0f,  1.0f,-13.0f );
    private static final Matrix3 keyPose10= new Matrix3( 0.9961947f, -0.08715574f, -2.441471f,  0.08715574f,  0.9961947f,-19.50375f );

    private static final Matrix3 keyPose11= new Matrix3( 1.0f,  0.0f, -5.0f,  0.0f,  1.0f, -3.0f );
    private static final Matrix3 keyPose12= new Matrix3( 1.0f,  0.0f, -7.0f,  0.0f,  1.0f,-10.0f );
    private static final Matrix3 keyPose13= new Matrix3(-0.3255681f,  0.9455186f,  2.0f, -0.9455186f, -0.3255681f,-8.0f );
    private static final Matrix3 keyPose14= new Matrix3( 1.0f,  0.0f,  7.0f,  0.0f,  1.0f, -3.0f );
    private static final Matrix3 keyPose15= new Matrix3( 0.49999997f, -0.86602545f,  8.882687f,  0.86602545f,  0.49999997f, -9.830126f );
    private static final Matrix3 keyPose16= new Matrix3( 0.81915206f, -0.57357645f, 16.0f,  0.57357645f,  0.81915206f, -8.999998f );
    private static final Matrix3 keyPose17= new Matrix3( 0.9396926f, -0.34202012f,  5.2388306f,  0.34202012f,  0.9396926f,-20.081135f );

    private static final Matrix3 keyPose18= new Matrix3( 1.0f,  0.0f, -8.0f,  0.0f,  1.0f, -7.0f );
    private static final Matrix3 keyPose19= new Matrix3( 1.0f,  0.0f,-12.0f,  0.0f,  1.0f,-13.0f );
    private static final Matrix3 keyPose20= new Matrix3( 0.7771459f,  0.6293204f, -2.3841858e-07f, -0.6293204f,  0.7771459f,-12.0f );
    private static final Matrix3 keyPose21= new Matrix3( 1.0f,  0.0f,  3.0f,  0.0f,  1.0f, -5.0f );
    private static final Matrix3 keyPose22= new Matrix3( 0.90630776f, -0.42261827f,  2.2691517f,  0.42261827f,  0.90630776f,-10.831856f );
    private static final Matrix3 keyPose23= new Matrix3( 0.8480481f, -0.52991927f,  6.0f,  0.52991927f,  0.8480481f,-13.999999f );
    private static final Matrix3 keyPose24= new Matrix3( 0.42261824f, -0.9063078f, -2.8854866f,  0.9063078f,  0.42261824f,-20.676228f );

    private static final Matrix3 keyPose25= new Matrix3( 0.83867055f, -0.54463905f,-10.0f,  0.54463905f,  0.83867055f, -9.0f );
    private static final Matrix3 keyPose26= new Matrix3( 0.49999997f, -0.86602545f,  2.562179f,  0.86602545f,  0.49999997f,-15.686535f );

    /**
     * Set in placeAt; returned as the draw order and reported as the overlap id.
     */
    private int startTick;
    /**
     * Counts calls to step and drives the squirm sound cutoff.
     */
    private int ageTicks;
    /**
     * Passed as the source of explosion damage and of spell hits; stays null until placeAt is
     * called.
     */
    private Trackable anchor;
    /**
     * Cleared by the first contact or by falling below y = 0, after which collideWith does
     * nothing.
     */
    private boolean alive = true;
    /**
     * The body, wing and tail cycles share squirmSpeed; glowAnim has its own rate and a 0 to 1
     * range, which render uses as a colour level.
     */
    private Cycle bodyAnim = new SineCycle(135.0f, -10.0f, 10.0f, squirmSpeed);
    private Cycle wingAnim = new SineCycle(90.0f, -25.0f, 25.0f, squirmSpeed);
    private Cycle tailAnim = new SineCycle(180.0f, -25.0f, 25.0f, squirmSpeed);
    private Cycle glowAnim = new SineCycle(90.0f, 0.0f, 1.0f, 3.0f);
    private GameContext game;

    /**
     * Constructor.
    **/
    public FireflyActor(GameContext game, Firefly firefly) {
        super(firefly.getVertices(), true);
        this.game = game;

        // frame00 is loaded last, so if an earlier load throws, the next constructor call tries
        // the whole set again.
        if(frame00 == null) {
            final TileMapLoader loader = game.getResourceManager();
            fireflyGlow = loader.loadImage("skeleton/Firefly2psd_glow.png");

            frame12 = loader.loadImage("skeleton/Firefly2psd_0012.png");
            frame11 = loader.loadImage("skeleton/Firefly2psd_0011.png");
            frame10 = loader.loadImage("skeleton/Firefly2psd_0010.png");
            frame09 = loader.loadImage("skeleton/Firefly2psd_0009.png");
            frame08 = loader.loadImage("skeleton/Firefly2psd_0008.png");

            frame07 = loader.loadImage("skeleton/Firefly2psd_0007.png");
            frame06 = loader.loadImage("skeleton/Firefly2psd_0006.png");
            
            frame04 = loader.loadImage("skeleton/Firefly2psd_0004.png");
            frame03 = loader.loadImage("skeleton/Firefly2psd_0003.png");
            frame02 = loader.loadImage("skeleton/Firefly2psd_0002.png");

            frame00 = loader.loadImage("skeleton/Firefly2psd_0000.png");
        }
    }

    /**
     * Placement.
     *
     * @param anchor the actor passed on to the explosion damage and to spell hits.
     * @param x the x-position to place the firefly at.
     * @param y the y-position to place the firefly at.
     * @param vx the x-velocity to give the firefly.
     * @param vy the y-velocity to give the firefly.
    **/
    public final void placeAt(Trackable anchor, float x, float y, float vx, float vy) {
        // The same value is returned by getDrawOrder and reported by collectOverlaps.
        startTick = ResourceIds.makeFrameId(0, game.getSeed());
        // placeAt must run before step or collideWith, since damage and hits pass the anchor it
        // stores here.
        this.anchor = anchor;
        // Writes into the body's existing vectors rather than replacing them.
        getPosition().setXY(x, y);
        getVelocity().setXY(vx, vy);
    }

    /**
     * @return the id assigned when the firefly was placed.
     **/
    @Override
    public final int getDrawOrder() {return startTick;}

    @Override
    public final boolean isActive() {return alive;}

    @Override
    public final void collideWith(Body c) {
        // Testing alive first means that of several contacts in one frame, only the first one
        // explodes.
        if (alive) {
            Contact contact = Body.createContact(this, c);
            // A null contact means the bodies do not actually meet, so the firefly lives on.
            if (contact != null) {
                final float dt = contact.time;

                // Cleared before damage is dealt, so a chain of reactions that reaches this
                // firefly again cannot explode it twice.
                alive = false;

                Vector position = getPosition();
                Vector velocity = getVelocity();
                // Moves the firefly forward by velocity times contact.time so the explosion
                // happens where it touched; for example, velocity (4, -2) with time 0.5 moves it
                // by (2, -1).
                if (dt > 0) {
                    position.x += velocity.x * dt;
                    position.y += velocity.y * dt;
                }

                game.getEffects().playSoundAlias("firefly_explosion.wav");
                // Damage is centred on the moved position, not on where the step started.
                SpellDamage.damageEntitiesNear(game, position.x, position.y, anchor, FireballSpell.fireElement);
                // Another spell also gets a hit carrying the firefly's velocity.
                if (c instanceof Spell) {
                    ((Spell)c).applyHit(anchor, 0, velocity.x, velocity.y, FireballSpell.fireElement);
                }
            }
        }
    }

    /**
     * Calculates a motion step: applies gravity, turns the firefly towards its
     * direction of flight and plays the squirming sound while it is young.
    **/
    @Override
    public final void step() {
        // The cycles advance once per step; render reads them with the fraction t between steps.
        bodyAnim.advance();
        wingAnim.advance();
        tailAnim.advance();
        glowAnim.advance();
        super.step();

        // Gravity takes 0.48 off the y velocity every step.
        getVelocity().y -= 0.48f;
        // The flight direction is compared with getAngle() plus 45 degrees, and the difference is
        // wrapped before use.
        final float angleDelta = Mathf.wrapDegrees(Mathf.atan2Deg(getVelocity().y, getVelocity().x) - (getAngle() + 45.0f));
        final float rotationDirection = Mathf.sign(angleDelta);
        float turn;
        final float velhang = getVelocity().length();
        // Below a speed of 1 the angular velocity is left as it was, so a slow firefly keeps its
        // last spin.
        if (velhang > 1.0f) {
            // The turn rate grows with speed, but it is capped at the remaining angle so the
            // firefly doesn't swing past its flight direction. For example, at speed 10 and a gap
            // of 20, turn is 5 and is used as is; with a gap of 3 it is cut to 3.
            turn = rotationDirection * velhang * 0.5f;
            if (Math.abs(turn) > Math.abs(angleDelta)) {
                setAngularVelocity(angleDelta);
            }
            else {
                setAngularVelocity(turn);
            }
        }

        // Anything below y = 0 is treated as gone.
        if (getPosition().y < 0) {
            alive = false;
        }

        ++ageTicks;
        // Re-adds the looping voice each step while young, so the sound ends on its own once the
        // additions stop.
        if (ageTicks < squirmLoopFrames) {
            game.getEffects().addVoice("firefly_squirm_loop.wav", 35);
        }
    }

    @Override
    public final void render(float t) {
        QuadBatch.setColor(Color.WHITE);
        QuadBatch.pushMatrix();

        Vector position = getPosition();
        Vector velocity = getVelocity();
        // The position and angle are moved forward by t times the velocity and angular velocity,
        // so drawing between steps stays smooth without changing physics state.
        QuadBatch.translate(position.x + t * velocity.x, position.y + t * velocity.y);
        QuadBatch.rotate(getAngle() + t * getAngularVelocity());

        // Each pose is combined with its parent's, forming the skeleton's bone hierarchy
        QuadBatch.pushMatrixCombined(keyPose0);

            // Both wings rotate by the same wingAnim value, so they flap in step.
            QuadBatch.pushMatrixCombined(keyPose1);
            QuadBatch.rotate(wingAnim.valueAt(t));
                QuadBatch.pushMatrixCombined(keyPose2);
                    QuadBatch.pushMatrixCombined(keyPose3);
                    frame12.draw();
                    QuadBatch.popMatrix();
                QuadBatch.popMatrix();
                QuadBatch.pushMatrixCombined(keyPose4);
                    QuadBatch.pushMatrixCombined(keyPose5);
                        frame11.draw();
                    QuadBatch.popMatrix();
                QuadBatch.popMatrix();
            QuadBatch.popMatrix();

            // Second wing, with the same structure as the first.
            QuadBatch.pushMatrixCombined(keyPose6);
            QuadBatch.rotate(wingAnim.valueAt(t));
                QuadBatch.pushMatrixCombined(keyPose7);
                    QuadBatch.pushMatrixCombined(keyPose8);
                    frame10.draw();
                    QuadBatch.popMatrix();
                QuadBatch.popMatrix();
                QuadBatch.pushMatrixCombined(keyPose9);
                    QuadBatch.pushMatrixCombined(keyPose10);
                    frame09.draw();
                    QuadBatch.popMatrix();
                QuadBatch.popMatrix();
            QuadBatch.popMatrix();

            // The glow is drawn inside the keyPose11 and keyPose12 transforms, so it follows that
            // bone.
            QuadBatch.pushMatrixCombined(keyPose11);
                QuadBatch.pushMatrixCombined(keyPose12);
                        frame08.draw();
        // Reading the cycle here leaves the matrix stack untouched.
        float glowAlpha = glowAnim.valueAt(t);

                        // The colour is saved and restored, and the matrix pushed and popped, so
                        // the glow's tint and offset don't carry over to later images.
                        QuadBatch.saveColor();
                        QuadBatch.pushMatrix();
                        QuadBatch.setColorRgba(glowAlpha, glowAlpha, glowAlpha, 0.0f);
                        QuadBatch.translate(25.0f, -15.0f);
                        QuadBatch.rotate(60.0f);
                        fireflyGlow.draw();
                        QuadBatch.popMatrix();
                        QuadBatch.restoreColor();
                QuadBatch.popMatrix();
            QuadBatch.popMatrix();

                // The pops above return the stack to keyPose0, so despite the indentation this
                // tail bone hangs from the root, not from keyPose11.
                QuadBatch.pushMatrixCombined(keyPose13);
                QuadBatch.rotate(tailAnim.valueAt(t));
                    QuadBatch.pushMatrixCombined(keyPose14);
                        QuadBatch.pushMatrixCombined(keyPose15);
                            frame07.draw();
                        QuadBatch.popMatrix();
                    QuadBatch.popMatrix();
                    QuadBatch.pushMatrixCombined(keyPose16);
                        QuadBatch.pushMatrixCombined(keyPose17);
                            frame06.draw();
                        QuadBatch.popMatrix();
                    QuadBatch.popMatrix();
                QuadBatch.popMatrix();

                // This bone has no animation and stays at its fixed pose.
                QuadBatch.pushMatrixCombined(keyPose18);
                    QuadBatch.pushMatrixCombined(keyPose19);
                        frame04.draw();
                    QuadBatch.popMatrix();
                QuadBatch.popMatrix();

                // Second tail segment; it uses the same tailAnim value as the first, so the two
                // move together.
                QuadBatch.pushMatrixCombined(keyPose20);
                QuadBatch.rotate(tailAnim.valueAt(t));
                    QuadBatch.pushMatrixCombined(keyPose21);
                        QuadBatch.pushMatrixCombined(keyPose22);
                        frame03.draw();
                        QuadBatch.popMatrix();
                    QuadBatch.popMatrix();

                    QuadBatch.pushMatrixCombined(keyPose23);
                        QuadBatch.pushMatrixCombined(keyPose24);
                        frame02.draw();
                        QuadBatch.popMatrix();
                    QuadBatch.popMatrix();
                QuadBatch.popMatrix();

            // The body is drawn last, after all wings and tails.
            QuadBatch.pushMatrixCombined(keyPose25);
            QuadBatch.rotate(bodyAnim.valueAt(t));
                QuadBatch.pushMatrixCombined(keyPose26);
                frame00.draw();
                QuadBatch.popMatrix();
            QuadBatch.popMatrix();

        // These two pops close the keyPose0 and pushMatrix levels opened at the start, so render
        // leaves the stack as it found it.
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
    }

    /**
     * Reports itself with its id for any region, without testing the bounds.
     */
    @Override
    public final void collectOverlaps(Bounds region, ContactListener c) {c.onContact(this, startTick);}

    @Override
    public final int getLayer() {return Layer.PROJECTILE;}

    /**
     * Collisions are checked only against enemies and terrain.
     */
    @Override
    public final int getCollisionMask() {return Layer.ENEMY | Layer.TERRAIN;}

    @Override
    public final boolean isFinished() {return true;}
}
