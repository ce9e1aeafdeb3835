/*
 * Animates and draws a multi-part ant enemy on top of BaseSlideActor. The constructor loads
 * thirteen part images once into static fields shared by all instances, then builds six sine
 * cycles whose lengths and ranges depend on scale. advance steps all six cycles each tick and
 * getSpeed reads one of them. renderOrb samples the cycles with alpha to rotate or shift parts
 * while it walks a fixed tree of nested push and pop matrix transforms, drawing each part image
 * once.
 */
package game;

import app.body.TileMapLoader;
import app.geometry.Cycle;
import app.geometry.SineCycle;
import app.graphics.Matrix3;
import app.graphics.QuadBatch;
import app.texture.Image;

public final class AntGrunt extends BaseSlideActor {
    /**
     * The part images are static, so every AntGrunt draws the same textures; the first constructor
     * call fills them.
     */
    private static Image frame0;
    private static Image frame1;
    private static Image frame2;
    private static Image frame3;
    private static Image frame4;
    private static Image frame5;
    private static Image frame6;
    private static Image frame7;
    private static Image frame8;
    private static Image frame9;
    private static Image frame10;
    private static Image frame11;
    private static Image frame12;

    /**
     * Constant per-part transforms, each pushed once in renderOrb; changing one moves that part
     * and everything nested inside it there.
     */
    private static final Matrix3 rootOffset = new Matrix3(1f, 0f, -14f, 0f, 1f, 12f);
    private static final Matrix3 leftArmOffset = new Matrix3(1f, 0f, 26f, 0f, 1f, -58f);
    private static final Matrix3 leftForearmOffset = new Matrix3(1f, 0f, -37f, 0f, 1f, -5f);
    private static final Matrix3 leftLegOffset = new Matrix3(1f, 0f, 26f, 0f, 1f, -30f);
    private static final Matrix3 leftShinOffset = new Matrix3(1f, 0f, 3f, 0f, 1f, -3f);
    private static final Matrix3 leftFootOffset = new Matrix3(0.76604444f, -0.6427876f, 2.6463509f, 0.6427876f, 0.76604444f, -10.93755f);
    private static final Matrix3 rightArmOffset = new Matrix3(1f, 0f, 9f, 0f, 1f, -10f);
    private static final Matrix3 rightForearmOffset = new Matrix3(0.9961947f, -0.08715574f, -6.9453316f, 0.08715574f, 0.9961947f, -16.770908f);
    private static final Matrix3 rightLegOffset = new Matrix3(1f, 0f, 24f, 0f, 1f, -28f);
    private static final Matrix3 rightShinOffset = new Matrix3(1f, 0f, 1f, 0f, 1f, 1f);
    private static final Matrix3 rightFootOffset = new Matrix3(0.81915206f, -0.57357645f, 5.7275524f, 0.57357645f, 0.81915206f, -18.626942f);
    private static final Matrix3 tailOffset = new Matrix3(1f, 0f, -41f, 0f, 1f, 12f);
    private static final Matrix3 tailTipOffset = new Matrix3(0.49999997f, -0.86602545f, 6.9282055f, 0.86602545f, 0.49999997f, -17.444866f);
    private static final Matrix3 headOffset = new Matrix3(1f, 0f, -51f, 0f, 1f, 25f);
    private static final Matrix3 jawOffset = new Matrix3(0.76604444f, -0.6427876f, 32.7241f, 0.6427876f, 0.76604444f, -61.3835f);
    private static final Matrix3 leftAntennaOffset = new Matrix3(1f, 0f, -27f, 0f, 1f, 16f);
    private static final Matrix3 leftAntennaTipOffset = new Matrix3(0.76604444f, -0.6427876f, -6.262784f, 0.6427876f, 0.76604444f, -12.742691f);
    private static final Matrix3 mandibleOffset = new Matrix3(1f, 0f, -13f, 0f, 1f, 19f);
    private static final Matrix3 mandibleTipOffset = new Matrix3(0.25881907f, -0.9659258f, 9.455328f, 0.9659258f, 0.25881907f, -15.115961f);
    private static final Matrix3 leftClawOffset = new Matrix3(1f, 0f, -11f, 0f, 1f, 15f);
    private static final Matrix3 leftClawTipOffset = new Matrix3(0.087155804f, -0.9961947f, 5.7411957f, 0.9961947f, 0.087155804f, -13.73514f);
    private static final Matrix3 abdomenOffset = new Matrix3(1f, 0f, -23f, 0f, 1f, -2f);
    private static final Matrix3 abdomenTipOffset = new Matrix3(0.76604444f, -0.6427876f, -5.463751f, 0.6427876f, 0.76604444f, -12.907745f);
    private static final Matrix3 thoraxOffset = new Matrix3(1f, 0f, -21f, 0f, 1f, 25f);
    private static final Matrix3 neckOffset = new Matrix3(1f, 0f, -3f, 0f, 1f, 19f);
    private static final Matrix3 waistOffset = new Matrix3(0.64278764f, -0.76604444f, -6.9739103f, 0.76604444f, 0.64278764f, -33.645527f);
    private static final Matrix3 pelvisOffset = new Matrix3(1f, 0f, 24f, 0f, 1f, -29f);
    private static final Matrix3 originOffset = new Matrix3(1f, 0f, 0f, 0f, 1f, 0f);
    private static final Matrix3 hipOffset = new Matrix3(0.64278764f, -0.76604444f, -7.376293f, 0.76604444f, 0.64278764f, -14.973316f);
    private static final Matrix3 rightClawOffset = new Matrix3(1f, 0f, -8f, 0f, 1f, -9f);
    private static final Matrix3 rightClawTipOffset = new Matrix3(0.25881907f, -0.9659258f, 4.020643f, 0.9659258f, 0.25881907f, -26.37526f);

    /**
     * Both angles are written and read only inside renderOrb, so one sampled value can be applied
     * and then countered with 360 minus it in a nested branch.
     */
    private float headAngle;
    private float mandibleAngle;

    /**
     * Each cycle is stepped once per advance and sampled with the render alpha.
     */
    private Cycle legSwing;
    private Cycle mandibleSwing;
    private Cycle armSwing;
    private Cycle antennaSwing;
    private Cycle tailSwing;
    private Cycle shoulderSwing;

    public AntGrunt(GameContext world, float x, int lane, float scale, int depth, int paletteIndex) {
        super(world, x, -14, lane, world.getResourceManager().getObject("skeleton/ant.poly"));

        // frame0 is assigned last, so if any load throws, it stays null and the next construction
        // retries the whole set.
        if (frame0 == null) {
            TileMapLoader resources = world.getResourceManager();
            frame12 = loadFrame(resources, "Antgrunt01psd_0012.png");
            frame11 = loadFrame(resources, "Antgrunt01psd_0011.png");
            frame10 = loadFrame(resources, "Antgrunt01psd_0010.png");
            frame9 = loadFrame(resources, "Antgrunt01psd_0009.png");
            frame8 = loadFrame(resources, "Antgrunt01psd_0008.png");
            frame7 = loadFrame(resources, "Antgrunt01psd_0007.png");
            frame6 = loadFrame(resources, "Antgrunt01psd_0006.png");
            frame5 = loadFrame(resources, "Antgrunt01psd_0005.png");
            frame4 = loadFrame(resources, "Antgrunt01psd_0004.png");
            frame3 = loadFrame(resources, "Antgrunt01psd_0003.png");
            frame2 = loadFrame(resources, "Antgrunt01psd_0002.png");
            frame1 = loadFrame(resources, "Antgrunt01psd_0001.png");
            frame0 = loadFrame(resources, "Antgrunt01psd_0000.png");
        }

        setHealth(100);
        setSounds("ant_death_1.wav", "ant_death_2.wav", "ant_shout.wav");

        float tailSwayAmplitude;
        float wingSpreadAmplitude;
        float wingSpreadCenter;

        // Scale 0 selects a default mode: scale becomes 1, the leg and mandible cycles run 100
        // times longer, the antenna range is halved, and wingSpreadCenter 0 makes both
        // shoulderSwing bounds zero.
        if (scale == 0f) {
            scale = 1f;
            tailSwayAmplitude = 100f;
            wingSpreadAmplitude = 0.5f;
            wingSpreadCenter = 0f;
        }
        else {
            tailSwayAmplitude = 1f;
            wingSpreadAmplitude = 1f;
            wingSpreadCenter = 1f;
        }

        float tailAmplitude = scale * 1f;

        float wingSpreadBase = 0f;
        float wingSpreadTop = 2f;
        // Above 1 the shoulder range narrows: at scale 2 base becomes 0.7 and top 1.3, and
        // multiplying by 2 later gives 1.4 and 2.6; at scale 1 or below they stay 0 and 2.
        if (tailAmplitude > 1f) {
            wingSpreadBase = 0.7f * (tailAmplitude - 1f) + wingSpreadBase;
            wingSpreadTop = wingSpreadTop - 0.7f * (tailAmplitude - 1f);
        }

        // Cycle length shrinks as scale grows: scale 1 gives 0.85 / 1 * 30 = 25.5 and scale 2
        // gives 12.75; the antenna and shoulder cycles use half of that.
        float baseCycleLength = 0.85f / tailAmplitude * 30f;
        float wingSpreadCycleLength = baseCycleLength * 0.5f;
        // The fourth argument gets the lengths computed above; in the scale-0 mode leg and
        // mandible get 25.5 * 100 = 2550.
        legSwing = new SineCycle(90f, -85f, -15f, baseCycleLength * tailSwayAmplitude);
        mandibleSwing = new SineCycle(270f, 10f, 80f, tailSwayAmplitude * baseCycleLength);
        armSwing = new SineCycle(90f, 5f, -5f, baseCycleLength);
        antennaSwing = new SineCycle(270f, 0f, 5f * wingSpreadAmplitude, wingSpreadCycleLength);
        tailSwing = new SineCycle(270f, 10f, -10f, baseCycleLength);
        shoulderSwing = new SineCycle(270f, wingSpreadBase * tailAmplitude * wingSpreadCenter, wingSpreadTop * tailAmplitude * wingSpreadCenter, wingSpreadCycleLength);

        // skipFrames receives the truncated length, e.g. 25 for 25.5.
        skipFrames((int) baseCycleLength, depth, paletteIndex);
    }

    @Override
    public final float getSpeed() {
        // Samples shoulderSwing at alpha 0, the current step without interpolation; in the scale-0
        // mode both of its bounds are zero.
        return shoulderSwing.valueAt(0f);
    }

    @Override
    public final void advance() {
        // Each cycle built in the constructor must be stepped here, or its part stops moving while
        // the others go on.
        shoulderSwing.advance();
        legSwing.advance();
        mandibleSwing.advance();
        armSwing.advance();
        antennaSwing.advance();
        tailSwing.advance();
    }

    private static Image loadFrame(TileMapLoader resources, String filename) {
        return resources.loadImage("skeleton/" + filename);
    }

    @Override
    public final void renderOrb(float alpha) {
        // Every push below has a matching pop, and the sequence ends at the starting stack depth;
        // one missing pop would shift every later draw.
        QuadBatch.pushMatrixCombined(rootOffset);
        // This shift lies on the root matrix, which stays pushed until the pop just before the
        // pelvis group, so it moves every part from frame12 through frame0.
        QuadBatch.translateY(antennaSwing.valueAt(alpha));
        QuadBatch.pushMatrixCombined(leftArmOffset);
        // Inside this branch the negated antenna sample is applied on top of the root shift, for
        // frame12 only.
        QuadBatch.translateY(-antennaSwing.valueAt(alpha));
        QuadBatch.pushMatrixCombined(leftForearmOffset);
        frame12.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(leftLegOffset);
        // headAngle keeps the legSwing sample so the nested rightArm branch can rotate by 360
        // minus it.
        headAngle = legSwing.valueAt(alpha);
        QuadBatch.rotate(headAngle);
        QuadBatch.pushMatrixCombined(leftShinOffset);
        QuadBatch.pushMatrixCombined(leftFootOffset);
        frame11.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(rightArmOffset);
        // frame10 sits inside the leftLeg branch, so it gets headAngle and then 360 - headAngle on
        // top of it.
        QuadBatch.rotate(360f - headAngle);
        QuadBatch.pushMatrixCombined(rightForearmOffset);
        frame10.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(rightLegOffset);
        // The rightLeg matrix is not popped until after frame0, so this armSwing rotation also
        // moves frames 8, 7, 6, 5, 2, 1 and 0, not only frame9.
        QuadBatch.rotate(armSwing.valueAt(alpha));
        QuadBatch.pushMatrixCombined(rightShinOffset);
        QuadBatch.pushMatrixCombined(rightFootOffset);
        frame9.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(tailOffset);
        QuadBatch.pushMatrixCombined(tailTipOffset);
        frame8.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(headOffset);
        QuadBatch.pushMatrixCombined(jawOffset);
        frame7.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(leftAntennaOffset);
        QuadBatch.pushMatrixCombined(leftAntennaTipOffset);
        frame6.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(mandibleOffset);
        QuadBatch.pushMatrixCombined(mandibleTipOffset);
        frame5.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(leftClawOffset);
        QuadBatch.pushMatrixCombined(leftClawTipOffset);
        // Frames are drawn in the order 12 down to 5, then 2, 1, 0, 4, 3; moving a block changes
        // the order in which they are submitted.
        frame2.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(abdomenOffset);
        QuadBatch.pushMatrixCombined(abdomenTipOffset);
        frame1.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(thoraxOffset);
        QuadBatch.rotate(tailSwing.valueAt(alpha));
        QuadBatch.pushMatrixCombined(neckOffset);
        QuadBatch.pushMatrixCombined(waistOffset);
        frame0.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        // Closes the root matrix, so the pelvis group below is drawn without the root offset and
        // the antenna shift.
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(pelvisOffset);
        mandibleAngle = mandibleSwing.valueAt(alpha);
        QuadBatch.rotate(mandibleAngle);
        QuadBatch.pushMatrixCombined(originOffset);
        QuadBatch.pushMatrixCombined(hipOffset);
        frame4.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.pushMatrixCombined(rightClawOffset);
        // Same pattern as headAngle: frame3 gets mandibleAngle from the enclosing pelvis matrix
        // and 360 minus it here.
        QuadBatch.rotate(360f - mandibleAngle);
        QuadBatch.pushMatrixCombined(rightClawTipOffset);
        frame3.draw();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
        QuadBatch.popMatrix();
    }
}
