/*
 * Firefly enemy that follows a path while a set of sine cycles animates its body parts, which are
 * drawn as a hierarchy of image layers. advance steps every cycle once per tick and turns the
 * change in the yaw cycle into vertical movement of the position. renderOrb reads the cycles at
 * the frame's alpha to rotate each part. push records the push vector for the current step, and
 * explode hands position and velocity, or that push vector, to a trail actor owned by this
 * firefly. The images are loaded by the first instance and shared by all.
 */
package game;

import app.body.TileMapLoader;
import app.geometry.Cycle;
import app.geometry.Mathf;
import app.geometry.SineCycle;
import app.graphics.Matrix3;
import app.graphics.QuadBatch;
import app.texture.Image;

public final class Firefly extends PathWalker {
   /**
    * Yaw cycle value seen at the last advance; advance and renderOrb both subtract it, so only the
    * change in yaw moves the body.
    */
   private float lastAngle;
   /**
    * Components of the last push vector, read by explode to set the trail's velocity.
    */
   private float offsetY;
   private float offsetX;
   private Cycle rollAnimator;
   private Cycle headAnimator;
   private Cycle backWingAnimator;
   private Cycle frontWingAnimator;
   private Cycle abdomenAnimator;
   private Cycle leftWingAnimator;
   private Cycle bobAnimator;
   private Cycle yawAnimator;
   private Cycle tiltAnimator;
   /**
    * One trail actor per firefly, created in the constructor and added to the level view on each
    * explode call.
    */
   private FireflyActor trail;
   private Cycle glowAnimator;
   private static Image frame1;
   private static Image frame2;
   private static Image frame3;
   private static Image frame4;
   private static Image frame5;
   private static Image frame6;
   private static Image glowFrame;
   private static Image frame8;
   private static Image frame9;
   private static Image frame10;
   private static Image frame11;
   private static Image frame12;
   private static Image frame0;
   private static Image frame7;
   /**
    * Layer flags handed to the level's trail effect by explode.
    */
   private static final boolean[] enabledLayers;
   /**
    * Fixed part offsets used by renderOrb, each combined onto the matrix stack before a part is
    * drawn.
    */
   private static final Matrix3 TRANSFORM_4;
   private static final Matrix3 TRANSFORM_12;
   private static final Matrix3 TRANSFORM_19;
   private static final Matrix3 TRANSFORM_26;
   private static final Matrix3 TRANSFORM_0;
   private static final Matrix3 TRANSFORM_17;
   private static final Matrix3 TRANSFORM_14;
   private static final Matrix3 TRANSFORM_1;
   private static final Matrix3 TRANSFORM_2;
   private static final Matrix3 TRANSFORM_11;
   private static final Matrix3 TRANSFORM_28;
   private static final Matrix3 TRANSFORM_15;
   private static final Matrix3 TRANSFORM_20;
   private static final Matrix3 TRANSFORM_7;
   private static final Matrix3 TRANSFORM_13;
   private static final Matrix3 TRANSFORM_23;
   private static final Matrix3 TRANSFORM_22;
   private static final Matrix3 TRANSFORM_25;
   private static final Matrix3 TRANSFORM_6;
   private static final Matrix3 TRANSFORM_16;
   private static final Matrix3 TRANSFORM_24;
   private static final Matrix3 TRANSFORM_9;
   private static final Matrix3 TRANSFORM_29;
   private static final Matrix3 TRANSFORM_10;
   private static final Matrix3 TRANSFORM_18;
   private static final Matrix3 TRANSFORM_30;
   private static final Matrix3 TRANSFORM_3;
   private static final Matrix3 TRANSFORM_21;
   private static final Matrix3 TRANSFORM_8;
   private static final Matrix3 TRANSFORM_27;
   private static final Matrix3 TRANSFORM_5;
   private static float baseScale;
   private static float halfScale;

   public Firefly(GameContext game, float x, float y) {
      // Defaults: the default path, offset 0, speed 2, no delay and variant 0.
      this(game, x, y, Defaults.defaultPath(), 0.0F, 2.0F, 0, 0);
   }

   /**
    * pathOffset and pathSpeed go with the path to the base walker; delay and variant only reach
    * skipFrames.
    */
   public Firefly(GameContext game, float x, float y, PathCurve path, float pathOffset, float pathSpeed, int delay, int variant) {
      super(game, game.getResourceManager().getObject("skeleton/firefly.poly"), x, y, path, pathOffset, pathSpeed);
      // Each body part has its own cycle, and all are advanced together once per tick in
      // advance. The front and back wing cycles use halfScale, which the static block
      // sets to baseScale / 4.
      this.tiltAnimator = new SineCycle(90.0F, 3.0F, -3.0F, baseScale);
      this.yawAnimator = new SineCycle(90.0F, -5.0F, 5.0F, DEFAULT_SPEED);
      this.rollAnimator = new SineCycle(90.0F, -5.0F, 5.0F, baseScale);
      this.bobAnimator = new SineCycle(90.0F, -14.0F, 14.0F, baseScale);
      this.leftWingAnimator = new SineCycle(270.0F, -14.0F, 14.0F, baseScale);
      this.abdomenAnimator = new SineCycle(0.0F, 10.0F, -10.0F, baseScale);
      this.frontWingAnimator = new SineCycle(90.0F, -30.0F, 30.0F, halfScale);
      this.backWingAnimator = new SineCycle(270.0F, -30.0F, 30.0F, halfScale);
      this.headAnimator = new SineCycle(90.0F, 3.0F, -3.0F, baseScale);
      this.glowAnimator = new SineCycle(90.0F, 0.25F, 0.64F, baseScale);
      this.setHealth(100);
      this.setMaxHealth(50);
      this.boost();
      // frame0 is loaded last, so a null frame0 means all 14 images still need loading.
      if (frame0 == null) {
         TileMapLoader loader = game.getResourceManager();
         glowFrame = loader.loadImage("skeleton/Firefly2psd_glow.png");
         frame12 = loader.loadImage("skeleton/Firefly2psd_0012.png");
         frame11 = loader.loadImage("skeleton/Firefly2psd_0011.png");
         frame10 = loader.loadImage("skeleton/Firefly2psd_0010.png");
         frame9 = loader.loadImage("skeleton/Firefly2psd_0009.png");
         frame8 = loader.loadImage("skeleton/Firefly2psd_0008.png");
         frame7 = loader.loadImage("skeleton/Firefly2psd_0007.png");
         frame6 = loader.loadImage("skeleton/Firefly2psd_0006.png");
         frame5 = loader.loadImage("skeleton/Firefly2psd_0005.png");
         frame4 = loader.loadImage("skeleton/Firefly2psd_0004.png");
         frame3 = loader.loadImage("skeleton/Firefly2psd_0003.png");
         frame2 = loader.loadImage("skeleton/Firefly2psd_0002.png");
         frame1 = loader.loadImage("skeleton/Firefly2psd_0001.png");
         frame0 = loader.loadImage("skeleton/Firefly2psd_0000.png");
      }

      this.skipFrames((int)baseScale, delay, variant);
      this.trail = new FireflyActor(game, this);
      this.setSounds("firefly_death_1.wav", "firefly_death_2.wav", "firefly_shout.wav");
   }

   @Override
   public final void advance() {
      this.tiltAnimator.advance();
      this.yawAnimator.advance();
      this.rollAnimator.advance();
      this.bobAnimator.advance();
      this.leftWingAnimator.advance();
      this.abdomenAnimator.advance();
      this.frontWingAnimator.advance();
      this.backWingAnimator.advance();
      this.headAnimator.advance();
      this.glowAnimator.advance();
      // Example: yaw values of 2 and then 3 on two ticks move position y by +1.
      float angle = this.yawAnimator.valueAt(0.0F);
      this.getPosition().y += angle - this.lastAngle;
      this.lastAngle = angle;
   }

   @Override
   public final void step() {
      // The offsets are cleared before each step. They end up nonzero only if push runs
      // during this step, and explode copies them to the trail only in that case.
      this.offsetY = this.offsetX = 0.0F;
      super.step();
   }

   @Override
   public final void explode(Trackable target, float x, float y, DamageType type) {
      // The effect gets this class's layer flags before begin, so they apply to this explosion.
      TrailEffect effect = this.game.getLevel().getLevelState().getTrailEffect();
      effect.setFlags(enabledLayers);
      effect.begin(this, type);
      this.trail.placeAt(target, this.getPosition().x, this.getPosition().y, this.getVelocity().x, this.getVelocity().y);
      // When no push came this step, the trail keeps the firefly's velocity.
      if (this.offsetX != 0.0F || this.offsetY != 0.0F) {
         this.trail.getVelocity().setXY(this.offsetX, this.offsetY);
      }

      // Adds the one trail actor owned by this firefly; a later explode places and re-adds that
      // same instance.
      this.game.getLevelView().addEntity(this.trail);
   }

   @Override
   public final void push(float angle, float speed) {
      // The offset is a vector of length getPushSpeed(speed) pointing along angle, in degrees.
      // With angle 90 and scale 4 it is about (0, 4).
      float scale = this.getPushSpeed(speed);
      this.offsetX = Mathf.cosDeg(angle) * scale;
      this.offsetY = scale * Mathf.sinDeg(angle);
      super.push(angle, speed);
   }

   @Override
   public final void renderOrb(float alpha) {
      // Every push below is matched by a pop that returns to the depth where it started; the outer
      // TRANSFORM_0 frame carries the yaw offset and tilt rotation for all parts and is popped on
      // the last line.
      QuadBatch.pushMatrixCombined(TRANSFORM_0);
      // advance already moved the position up to the last tick's yaw value, so this adds
      // only the part between ticks.
      QuadBatch.translateY(this.yawAnimator.valueAt(alpha) - this.lastAngle);
      QuadBatch.rotate(this.tiltAnimator.valueAt(alpha));
      // First bob group: TRANSFORM_1 and the bob rotation apply to frames 12 and 11, each with its
      // own pair of part transforms.
      QuadBatch.pushMatrixCombined(TRANSFORM_1);
      QuadBatch.rotate(this.bobAnimator.valueAt(alpha));
      QuadBatch.pushMatrixCombined(TRANSFORM_2);
      QuadBatch.pushMatrixCombined(TRANSFORM_3);
      frame12.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.pushMatrixCombined(TRANSFORM_4);
      QuadBatch.pushMatrixCombined(TRANSFORM_5);
      frame11.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      // Second bob group, for frames 10 and 9, rotated by the same bob value as the first group.
      QuadBatch.pushMatrixCombined(TRANSFORM_6);
      QuadBatch.rotate(this.bobAnimator.valueAt(alpha));
      QuadBatch.pushMatrixCombined(TRANSFORM_7);
      QuadBatch.pushMatrixCombined(TRANSFORM_8);
      frame10.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.pushMatrixCombined(TRANSFORM_9);
      QuadBatch.pushMatrixCombined(TRANSFORM_10);
      frame9.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      // Head group: frame 8 turns with the head cycle, and the glow image is placed on top of it.
      QuadBatch.pushMatrixCombined(TRANSFORM_11);
      QuadBatch.rotate(this.headAnimator.valueAt(alpha));
      QuadBatch.pushMatrixCombined(TRANSFORM_12);
      frame8.draw();
      float glow = this.glowAnimator.valueAt(alpha);
      // Colour is saved and restored around the glow, so frames drawn after it use the colour that
      // was set before; the glow tint puts the glow cycle's value on all three colour channels.
      QuadBatch.saveColor();
      QuadBatch.pushMatrix();
      QuadBatch.setColorRgba(glow, glow, glow, 0.0F);
      // Scale, offset and rotation place the glow relative to the head image and are popped with
      // the glow only.
      QuadBatch.scale(0.85F);
      QuadBatch.translate(25.0F, -15.0F);
      QuadBatch.rotate(60.0F);
      glowFrame.draw();
      QuadBatch.popMatrix();
      QuadBatch.restoreColor();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      // Frames 7 and 6 share one leftWing rotation; the same cycle also turns frames 3 and 2
      // further down.
      QuadBatch.pushMatrixCombined(TRANSFORM_13);
      QuadBatch.rotate(this.leftWingAnimator.valueAt(alpha));
      QuadBatch.pushMatrixCombined(TRANSFORM_14);
      QuadBatch.pushMatrixCombined(TRANSFORM_15);
      frame7.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.pushMatrixCombined(TRANSFORM_16);
      QuadBatch.pushMatrixCombined(TRANSFORM_17);
      frame6.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      // Only frame 5 turns with the back wing cycle.
      QuadBatch.pushMatrixCombined(TRANSFORM_18);
      QuadBatch.rotate(this.backWingAnimator.valueAt(alpha));
      QuadBatch.pushMatrixCombined(TRANSFORM_19);
      frame5.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      // Frame 4 has no animated rotation, only its two fixed transforms.
      QuadBatch.pushMatrixCombined(TRANSFORM_20);
      QuadBatch.pushMatrixCombined(TRANSFORM_21);
      frame4.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.pushMatrixCombined(TRANSFORM_22);
      QuadBatch.rotate(this.leftWingAnimator.valueAt(alpha));
      QuadBatch.pushMatrixCombined(TRANSFORM_23);
      QuadBatch.pushMatrixCombined(TRANSFORM_24);
      frame3.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.pushMatrixCombined(TRANSFORM_25);
      QuadBatch.pushMatrixCombined(TRANSFORM_26);
      frame2.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      // Frame 1 turns with the front wing cycle, which was built with halfScale.
      QuadBatch.pushMatrixCombined(TRANSFORM_27);
      QuadBatch.rotate(this.frontWingAnimator.valueAt(alpha));
      QuadBatch.pushMatrixCombined(TRANSFORM_28);
      frame1.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      // Frame 0 is drawn last, rotated by the abdomen cycle.
      QuadBatch.pushMatrixCombined(TRANSFORM_29);
      QuadBatch.rotate(this.abdomenAnimator.valueAt(alpha));
      QuadBatch.pushMatrixCombined(TRANSFORM_30);
      frame0.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
   }

   static {
      // Indices 8 and 12 stay false; the other 12 of the 14 are set.
      boolean[] layers = new boolean[14];
      layers[0] = true;
      layers[1] = true;
      layers[2] = true;
      layers[3] = true;
      layers[4] = true;
      layers[5] = true;
      layers[6] = true;
      layers[7] = true;
      layers[9] = true;
      layers[10] = true;
      layers[11] = true;
      layers[13] = true;
      enabledLayers = layers;
      // Each matrix is one fixed offset of a body part; renderOrb combines them in parent-child
      // pairs, so changing one moves every image nested under it.
      TRANSFORM_0 = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
      TRANSFORM_1 = new Matrix3(1.0F, 0.0F, -3.0F, 0.0F, 1.0F, -7.0F);
      TRANSFORM_2 = new Matrix3(1.0F, 0.0F, -2.0F, 0.0F, 1.0F, -5.0F);
      TRANSFORM_3 = new Matrix3(0.087155804F, -0.9961947F, 1.9006503F, 0.9961947F, 0.087155804F, -15.082983F);
      TRANSFORM_4 = new Matrix3(1.0F, 0.0F, -1.0F, 0.0F, 1.0F, -2.0F);
      TRANSFORM_5 = new Matrix3(0.34202015F, -0.9396926F, 0.056856155F, 0.9396926F, 0.34202015F, -5.3626785F);
      TRANSFORM_6 = new Matrix3(1.0F, 0.0F, -13.0F, 0.0F, 1.0F, -12.0F);
      TRANSFORM_7 = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, -5.0F);
      TRANSFORM_8 = new Matrix3(0.25881907F, -0.9659258F, -0.5929985F, 0.9659258F, 0.25881907F, -10.0787945F);
      TRANSFORM_9 = new Matrix3(1.0F, 0.0F, -3.0F, 0.0F, 1.0F, -13.0F);
      TRANSFORM_10 = new Matrix3(0.9961947F, -0.08715574F, -2.441471F, 0.08715574F, 0.9961947F, -19.50375F);
      TRANSFORM_11 = new Matrix3(1.0F, 0.0F, -5.0F, 0.0F, 1.0F, -3.0F);
      TRANSFORM_12 = new Matrix3(1.0F, 0.0F, -7.0F, 0.0F, 1.0F, -10.0F);
      TRANSFORM_13 = new Matrix3(1.0F, 0.0F, 2.0F, 0.0F, 1.0F, -8.0F);
      TRANSFORM_14 = new Matrix3(1.0F, 0.0F, 7.0F, 0.0F, 1.0F, -3.0F);
      TRANSFORM_15 = new Matrix3(0.49999997F, -0.86602545F, 8.882687F, 0.86602545F, 0.49999997F, -9.830126F);
      TRANSFORM_16 = new Matrix3(1.0F, 0.0F, 16.0F, 0.0F, 1.0F, -9.0F);
      TRANSFORM_17 = new Matrix3(0.9396926F, -0.34202012F, 5.2388306F, 0.34202012F, 0.9396926F, -20.081135F);
      TRANSFORM_18 = new Matrix3(1.0F, 0.0F, -13.0F, 0.0F, 1.0F, 1.0F);
      TRANSFORM_19 = new Matrix3(0.57357645F, -0.81915206F, -0.56825256F, 0.81915206F, 0.57357645F, -5.1454525F);
      TRANSFORM_20 = new Matrix3(1.0F, 0.0F, -8.0F, 0.0F, 1.0F, -7.0F);
      TRANSFORM_21 = new Matrix3(1.0F, 0.0F, -12.0F, 0.0F, 1.0F, -13.0F);
      TRANSFORM_22 = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, -12.0F);
      TRANSFORM_23 = new Matrix3(1.0F, 0.0F, 3.0F, 0.0F, 1.0F, -5.0F);
      TRANSFORM_24 = new Matrix3(0.90630776F, -0.42261827F, 2.2691517F, 0.42261827F, 0.90630776F, -10.831856F);
      TRANSFORM_25 = new Matrix3(1.0F, 0.0F, 6.0F, 0.0F, 1.0F, -14.0F);
      TRANSFORM_26 = new Matrix3(0.42261824F, -0.9063078F, -2.8854866F, 0.9063078F, 0.42261824F, -20.676228F);
      TRANSFORM_27 = new Matrix3(1.0F, 0.0F, -4.0F, 0.0F, 1.0F, -1.0F);
      TRANSFORM_28 = new Matrix3(0.76604444F, -0.6427876F, 4.090681F, 0.6427876F, 0.76604444F, -7.2390537F);
      TRANSFORM_29 = new Matrix3(1.0F, 0.0F, -10.0F, 0.0F, 1.0F, -9.0F);
      TRANSFORM_30 = new Matrix3(0.49999997F, -0.86602545F, 2.562179F, 0.86602545F, 0.49999997F, -15.686535F);
      // halfScale depends on baseScale, so this order matters; the static block sets both before
      // any constructor can use them.
      baseScale = DEFAULT_SPEED;
      halfScale = baseScale / 4.0F;
   }
}
