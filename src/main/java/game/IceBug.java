/*
 * Ice bug enemy that walks a path and is drawn as a jointed skeleton of nine part images. Each
 * step, advance moves every sine tween once and folds the change in the body tween into the
 * entity's y position; renderOrb then builds a nested matrix hierarchy from fixed joint transforms
 * and tweens sampled at the render alpha. Part images and joint matrices are static and shared by
 * every instance, while each bug owns its tweens. On explode it adds three ice bolts fanned around
 * the hit direction.
 */
package game;

import app.body.TileMapLoader;
import app.geometry.Cycle;
import app.geometry.Mathf;
import app.geometry.SineCycle;
import app.graphics.Matrix3;
import app.graphics.QuadBatch;
import app.texture.Image;

public final class IceBug extends PathWalker {
    private static Image frame8;
    private static Image frame7;
    private static Image frame6;
    private static Image frame5;
    private static Image frame4;
    private static Image frame3;
    private static Image frame2;
    private static Image frame1;
    private static Image frame0;
    /**
     * Set once from DEFAULT_SPEED. The tweens and skipFrames read it at construction, so a
     * later change affects only bugs built afterwards. bodyTween uses DEFAULT_SPEED directly.
     */
    private static float animSpeed;
    /**
     * Fixed skeleton transforms in six-value form. The Joint entries have an identity rotation
     * part and only translate; the Offset entries pair a rotation with a translation and place
     * each part image relative to its joint.
     */
    private static final Matrix3 rootPose;
    private static final Matrix3 jawJoint;
    private static final Matrix3 frame8Offset;
    private static final Matrix3 rightLegJoint;
    private static final Matrix3 frame7Offset;
    private static final Matrix3 frame6Joint;
    private static final Matrix3 frame6Offset;
    private static final Matrix3 leftLegJoint;
    private static final Matrix3 frame5Joint;
    private static final Matrix3 frame5Offset;
    private static final Matrix3 frame4Joint;
    private static final Matrix3 frame4Offset;
    private static final Matrix3 bodyBobJoint;
    private static final Matrix3 frame3Joint;
    private static final Matrix3 frame3Offset;
    private static final Matrix3 frame2Joint;
    private static final Matrix3 frame2Offset;
    private static final Matrix3 frame1Joint;
    private static final Matrix3 frame1Offset;
    private static final Matrix3 fallJoint;
    private static final Matrix3 frame0Offset;
    /**
     * Holds the bodyTween value already added to the position's y, so advance applies only the
     * change and renderOrb draws only the part not yet applied.
     */
    private float lastAngle;
    /**
     * Per-instance tweens, so bugs animate independently while sharing images and matrices;
     * headTween rotates the whole skeleton, bodyTween shifts it vertically, and the leg, jaw, bob
     * and fall tweens rotate their own joints.
     */
    private Cycle headTween;
    private Cycle bodyTween;
    private Cycle tailTween;
    private Cycle leftLegTween;
    private Cycle rightLegTween;
    private Cycle bodyBobTween;
    private Cycle jawTween;
    private Cycle fallTween;
    private Cycle clawTween;
    private Cycle antennaTween;

    static {
        animSpeed = DEFAULT_SPEED;
        rootPose = new Matrix3(1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        jawJoint = new Matrix3(1.0f, 0.0f, 3.0f, 0.0f, 1.0f, 13.0f);
        frame8Offset = new Matrix3(0.9659258f, -0.25881904f, -6.10995f, 0.25881904f, 0.9659258f, -3.5690918f);
        rightLegJoint = new Matrix3(1.0f, 0.0f, 7.0f, 0.0f, 1.0f, 2.0f);
        frame7Offset = new Matrix3(0.17364822f, -0.9848077f, -4.3351145f, 0.9848077f, 0.17364822f, -42.27077f);
        frame6Joint = new Matrix3(1.0f, 0.0f, 11.0f, 0.0f, 1.0f, 6.0f);
        frame6Offset = new Matrix3(0.64278764f, -0.76604444f, -21.194748f, 0.76604444f, 0.64278764f, -56.929115f);
        leftLegJoint = new Matrix3(1.0f, 0.0f, 5.0f, 0.0f, 1.0f, 8.0f);
        frame5Joint = new Matrix3(1.0f, 0.0f, 4.0f, 0.0f, 1.0f, -2.0f);
        frame5Offset = new Matrix3(0.42261824f, -0.9063078f, 5.747374f, 0.9063078f, 0.42261824f, -5.1609406f);
        frame4Joint = new Matrix3(1.0f, 0.0f, 9.0f, 0.0f, 1.0f, -5.0f);
        frame4Offset = new Matrix3(0.9961947f, -0.08715574f, -6.3503036f, 0.08715574f, 0.9961947f, -49.495567f);
        bodyBobJoint = new Matrix3(1.0f, 0.0f, -5.0f, 0.0f, 1.0f, 9.0f);
        frame3Joint = new Matrix3(1.0f, 0.0f, -4.0f, 0.0f, 1.0f, 8.0f);
        frame3Offset = new Matrix3(0.25881907f, -0.9659258f, 2.4238663f, 0.9659258f, 0.25881907f, -2.18466f);
        frame2Joint = new Matrix3(1.0f, 0.0f, -5.0f, 0.0f, 1.0f, -4.0f);
        frame2Offset = new Matrix3(0.57357645f, -0.81915206f, -1.0397816f, 0.81915206f, 0.57357645f, -15.528494f);
        frame1Joint = new Matrix3(1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 8.0f);
        frame1Offset = new Matrix3(0.64278764f, -0.76604444f, 1.9381828f, 0.76604444f, 0.64278764f, -3.4223633f);
        fallJoint = new Matrix3(1.0f, 0.0f, 9.0f, 0.0f, 1.0f, 13.0f);
        frame0Offset = new Matrix3(0.70710677f, -0.70710677f, 10.485281f, 0.70710677f, 0.70710677f, -11.656853f);
    }

    public IceBug(final GameContext gameScreen, final float x, final float y) {
        // Spawns on the default path with path offset 0, speed 2, and walk index and mode 0.
        this(gameScreen, x, y, Defaults.defaultPath(), 0.0f, 2.0f, 0, 0);
    }

    public IceBug(final GameContext gameScreen, final float x, final float y, final PathCurve pathCurve, final float pathOffset, final float speed, final int walkIndex, final int walkMode) {
        super(gameScreen, gameScreen.getResourceManager().getObject("skeleton/icebug.poly"), x, y, pathCurve, pathOffset, speed);
        this.setHealth(100);
        // The part images are shared by all ice bugs and loaded once
        if (IceBug.frame0 == null) {
            final TileMapLoader resourceManager = gameScreen.getResourceManager();
            IceBug.frame8 = resourceManager.loadImage("skeleton/Ice2psd_0008.png");
            IceBug.frame7 = resourceManager.loadImage("skeleton/Ice2psd_0007.png");
            IceBug.frame6 = resourceManager.loadImage("skeleton/Ice2psd_0006.png");
            IceBug.frame5 = resourceManager.loadImage("skeleton/Ice2psd_0005.png");
            IceBug.frame4 = resourceManager.loadImage("skeleton/Ice2psd_0004.png");
            IceBug.frame3 = resourceManager.loadImage("skeleton/Ice2psd_0003.png");
            IceBug.frame2 = resourceManager.loadImage("skeleton/Ice2psd_0002.png");
            IceBug.frame1 = resourceManager.loadImage("skeleton/Ice2psd_0001.png");
            IceBug.frame0 = resourceManager.loadImage("skeleton/Ice2psd_0000.png");
        }
        this.headTween = new SineCycle(180.0f, 0.0f, 5.0f, IceBug.animSpeed);
        this.bodyTween = new SineCycle(90.0f, -5.0f, 5.0f, IceBug.DEFAULT_SPEED);
        this.tailTween = new SineCycle(90.0f, -5.0f, 5.0f, IceBug.animSpeed);
        this.leftLegTween = new SineCycle(0.0f, -20.0f, 30.0f, IceBug.animSpeed);
        this.rightLegTween = new SineCycle(330.0f, -20.0f, 30.0f, IceBug.animSpeed);
        this.bodyBobTween = new SineCycle(0.0f, 10.0f, -10.0f, IceBug.animSpeed);
        this.jawTween = new SineCycle(180.0f, 0.0f, 75.0f, IceBug.animSpeed);
        this.fallTween = new SineCycle(0.0f, 0.0f, -75.0f, IceBug.animSpeed);
        this.clawTween = new SineCycle(180.0f, 3.0f, -3.0f, IceBug.animSpeed);
        this.antennaTween = new SineCycle(180.0f, 0.25f, 0.64f, IceBug.animSpeed);
        // Runs only after all ten tweens exist; it receives animSpeed truncated to an int along
        // with walkIndex and walkMode.
        this.skipFrames((int)IceBug.animSpeed, walkIndex, walkMode);
        this.setSounds("ice_bug_death_1.wav", "ice_bug_death_2.wav", "ice_bug_shout.wav");
    }

    @Override
    public final void explode(final Trackable trackable, final float dirX, final float dirY, final DamageType type) {
        // The base explode runs first; then three bolts start at the bug's current position, each
        // with velocity of length 10 and the same trackable.
        super.explode(trackable, dirX, dirY, type);
        // Three bolts in a fan: 22.5 degrees to either side and straight ahead
        final float angle = Mathf.angle(dirX, dirY);
        // Mathf.angle is used in degrees, as cosDeg and sinDeg consume it: if the angle is 0, the
        // bolts head at -22.5, 22.5 and 0 degrees.
        final float leftAngle = angle - 22.5f;
        final float rightAngle = angle + 22.5f;
        this.game.getLevelView().addEntity(new IceBolt(this.game, trackable, this.getPosition().x, this.getPosition().y, Mathf.cosDeg(leftAngle) * 10.0f, Mathf.sinDeg(leftAngle) * 10.0f));
        this.game.getLevelView().addEntity(new IceBolt(this.game, trackable, this.getPosition().x, this.getPosition().y, Mathf.cosDeg(rightAngle) * 10.0f, Mathf.sinDeg(rightAngle) * 10.0f));
        this.game.getLevelView().addEntity(new IceBolt(this.game, trackable, this.getPosition().x, this.getPosition().y, Mathf.cosDeg(angle) * 10.0f, Mathf.sinDeg(angle) * 10.0f));
    }

    @Override
    public final void advance() {
        // Every tween advances exactly once per step, and renderOrb reads them with its alpha.
        this.headTween.advance();
        this.bodyTween.advance();
        this.tailTween.advance();
        this.leftLegTween.advance();
        this.rightLegTween.advance();
        this.jawTween.advance();
        this.fallTween.advance();
        this.bodyBobTween.advance();
        this.clawTween.advance();
        this.antennaTween.advance();
        // Sampled after the advance at alpha 0. Example: lastAngle 2 and a new value 3.5 add 1.5
        // to y and set lastAngle to 3.5, so the sway moves the entity itself, not just its
        // drawing.
        final float bodyOffset = this.bodyTween.valueAt(0.0f);
        this.getPosition().y += bodyOffset - this.lastAngle;
        this.lastAngle = bodyOffset;
    }

    @Override
    public final void renderOrb(final float alpha) {
        // Every push here is matched by a popMatrix, ending back at the caller's matrix; a missing
        // pop would leave later draws transformed. Draw order sets overlap, from frame8 first to
        // frame0 last.
        QuadBatch.pushMatrixCombined(IceBug.rootPose);
        // Only the body offset not yet applied to the position: zero at alpha 0, since lastAngle
        // equals valueAt(0) after each advance.
        QuadBatch.translateY(this.bodyTween.valueAt(alpha) - this.lastAngle);
        // The head rotation sits under the root, so every part below turns with it.
        QuadBatch.rotate(this.headTween.valueAt(alpha));
        QuadBatch.pushMatrixCombined(IceBug.jawJoint);
        QuadBatch.rotate(this.jawTween.valueAt(alpha));
        QuadBatch.pushMatrixCombined(IceBug.frame8Offset);
        IceBug.frame8.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(IceBug.rightLegJoint);
        QuadBatch.rotate(this.rightLegTween.valueAt(alpha));
        QuadBatch.pushMatrixCombined(IceBug.frame7Offset);
        IceBug.frame7.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        // frame6 has no tween of its own and moves only with the root and head rotation.
        QuadBatch.pushMatrixCombined(IceBug.frame6Joint);
        QuadBatch.pushMatrixCombined(IceBug.frame6Offset);
        IceBug.frame6.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        // This joint stays pushed until after frame4 is drawn, so frame5 and frame4 both turn with
        // leftLegTween.
        QuadBatch.pushMatrixCombined(IceBug.leftLegJoint);
        QuadBatch.rotate(this.leftLegTween.valueAt(alpha));
        QuadBatch.pushMatrixCombined(IceBug.frame5Joint);
        QuadBatch.pushMatrixCombined(IceBug.frame5Offset);
        IceBug.frame5.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(IceBug.frame4Joint);
        QuadBatch.pushMatrixCombined(IceBug.frame4Offset);
        IceBug.frame4.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        // frame3, frame2 and frame1 all share the bodyBob rotation; its push is closed after
        // frame1.
        QuadBatch.pushMatrixCombined(IceBug.bodyBobJoint);
        QuadBatch.rotate(this.bodyBobTween.valueAt(alpha));
        QuadBatch.pushMatrixCombined(IceBug.frame3Joint);
        QuadBatch.pushMatrixCombined(IceBug.frame3Offset);
        IceBug.frame3.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(IceBug.frame2Joint);
        QuadBatch.pushMatrixCombined(IceBug.frame2Offset);
        IceBug.frame2.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(IceBug.frame1Joint);
        QuadBatch.pushMatrixCombined(IceBug.frame1Offset);
        IceBug.frame1.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        // frame0 turns with fallTween; the last pop below closes the root pose pushed first.
        QuadBatch.pushMatrixCombined(IceBug.fallJoint);
        QuadBatch.rotate(this.fallTween.valueAt(alpha));
        QuadBatch.pushMatrixCombined(IceBug.frame0Offset);
        IceBug.frame0.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
    }
}
