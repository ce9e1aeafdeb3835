/*
 * Poses and draws the hero as a rig of images placed by fixed bone transforms. setState gives each
 * posed part a target angle and a per-tick speed; advance, once per tick, runs two sway springs
 * and moves the posed angles toward their targets for six ticks; updateVisuals blends previous and
 * current values by partialTick into the draw fields. renderOrb walks the bone tree on the
 * QuadBatch matrix stack, draws most parts in place, and stores three transforms so that the hand,
 * calf-chain and wrist-chain images are drawn last. Only the first constructed instance loads the
 * shared images.
 */
package game;

import app.body.TileMapLoader;
import app.geometry.Mathf;
import app.geometry.Vector;
import app.graphics.Color;
import app.graphics.Matrix3;
import app.graphics.QuadBatch;
import app.texture.Image;

/**
 * Skeletal actor posed from fixed bone matrices: setState picks pose targets, advance
 * advances them one tick at a time, and renderOrb interpolates between ticks with partialTick. All
 * images and matrices are static and shared by every instance.
 */
public final class WizardHero extends BaseSlideActor {
   private static Image frame13;   // '...0013'
   private static Image frame10;   // '...0010'
   private static Image frame9;    // '...0009'
   private static Image frame7;    // '...0007'
   private static Image frame6;    // '...0006'
   private static Image frame5;    // '...0005'
   private static Image frame4;    // '...0004'
   private static Image frame3;    // '...0003'
   private static Image frame2;    // '...0002'
   private static Image frame1;    // '...0001'
   private static Image frame0;    // '...0000'
   private static Image frame8;    // '...0008'
   private static Image staffEyeImage;        // star eye drawn for remaining spells
   public static Image frame12;   // '...0012'
   public static Image frame11;   // '...0011'

   /**
    * Reload value for frameCounter in advance: the sway target is re-picked on every fourth call,
    * as the counter goes 3, 2, 1, 0.
    */
   private static final int ATTACK_FRAMES = 3;
   /**
    * computeBodyMatrix and renderOrb both write the hand transform here. Because it is static, each
    * call on any instance overwrites the matrix an earlier caller got back.
    */
   private static final Matrix3 scratchMatrix = new Matrix3();
   /**
    * Set in renderOrb at the end of the hip, thigh, calf chain and used there to place frame7;
    * static, so it is shared like scratchMatrix.
    */
   private static final Matrix3 bodyMatrix = new Matrix3();
   /**
    * Set in renderOrb at the end of the hip, elbow, wrist chain and used there to place frame6.
    */
   private static final Matrix3 headMatrix = new Matrix3();
   /**
    * Bone transforms, assigned once in the static block and read only by computeBodyMatrix and
    * renderOrb.
    */
   private static final Matrix3 rootMatrix;
   private static final Matrix3 torsoMatrix;
   private static final Matrix3 chestMatrix;
   private static final Matrix3 shoulderMatrix;
   private static final Matrix3 armMatrix;
   private static final Matrix3 armMatrixAlt;
   private static final Matrix3 handMatrix;
   private static final Matrix3 armMatrixFlip;
   private static final Matrix3 handMatrixFlip;
   private static final Matrix3 legMatrix;
   private static final Matrix3 kneeMatrix;
   private static final Matrix3 footMatrix;
   private static final Matrix3 ankleMatrix;
   private static final Matrix3 hipMatrix;
   private static final Matrix3 thighMatrix;
   private static final Matrix3 calfMatrix;
   private static final Matrix3 elbowMatrix;
   private static final Matrix3 wristMatrix;
   private static final Matrix3 tailMatrix;
   private static final Matrix3 tailTipMatrix;
   private static final Matrix3 ribMatrix;
   private static final Matrix3 backMatrix;
   private static final Matrix3 bellyMatrix;
   private static final Matrix3 neckMatrix;
   private static final Matrix3 jawMatrix;
   private static final Matrix3 cloakMatrix;
   private static final Matrix3 cloakTipMatrix;
   private static final Matrix3 beltMatrix;
   private static final Matrix3 buckleMatrix;
   private static final Matrix3 hatMatrix;
   private static final Matrix3 hatBrimMatrix;
   private static final Matrix3 staffMatrix;
   private static final Matrix3 orbMatrix;

   /**
    * Each posed part keeps a previous, current, target and per-tick speed value; advance saves the
    * previous value before moving the current one, and updateVisuals interpolates between the two.
    */
   private float chestAngle;
   private float chestTarget;
   private float chestSpeed;
   private float armPrevAngle;
   private float armAngle;
   private float armTarget;
   private float armSpeed;
   private float legPrevAngle;
   private float legAngle;
   private float legTarget;
   private float legSpeed;
   private float footPrevAngle;
   private float footAngle;
   private float footTarget;
   private float footSpeed;
   private float staffPrevAngle;
   private float staffAngle;
   private float staffTarget;
   private float staffSpeed;
   /**
    * End points for drawX: a sway of 0 maps to 10 and a sway of 1 to -30, so the idle target 0.25
    * settles drawX at 0 and a cast target of 0.6 to 1.0 settles it at -14 to -30.
    */
   private float idleLimitHigh;
   private float idleLimitLow;
   /**
    * Two damped springs, X and Y, both pulled toward idleTarget; position plus velocity times
    * partialTick feeds drawX and drawY.
    */
   private float recoilX;
   private float recoilVelX;
   private float recoilAccelX;
   private float recoilY;
   private float recoilVelY;
   private float recoilAccelY;
   /**
    * Chooses the hand branch, handMatrixFlip or handMatrix, and whether frame11 with the star eyes
    * or frame12 is drawn at the hand.
    */
   private boolean facingLeft;
   /**
    * When true, renderOrb draws frame2 at cloakMatrix and cloakTipMatrix.
    */
   private boolean castingActive;
   /**
    * True in every non-idle state; when set, renderOrb draws frame0 at the hat transforms.
    */
   private boolean heavyCast;
   private float prevBodyAngle;
   private float bodyAngle;
   private float castBodyStart;
   private float castBodySpeed;
   private float prevHeadAngle;
   private float headAngle;
   private float headTarget;
   private float headSpeed;
   private float prevArmAngle;
   private float armAnglePose;
   private float armTargetPose;
   private float armSpeedPose;
   private float prevChestAngle;
   /**
    * Draw fields, written by updateVisuals and read by renderOrb; each one rotates a different
    * bone, as mapped where updateVisuals fills them.
    */
   private float drawX;
   private float drawY;
   private float bodyDrawAngle;
   private float armDrawAngle;
   private float handDrawAngle;
   private float torsoDrawAngle;
   private float armBendAngle;
   private float legBendAngle;
   private float staffDrawAngle;
   private float orbDrawAngle;
   private CastState state;
   /**
    * Ticks of pose motion left; setState sets it to 6 and advance counts it down to 0.
    */
   private int stateTimer;
   /**
    * Cycles from 0 to 63 through tickMask; ticks 60 to 63 turn castingActive on even while idle.
    */
   private int tick;
   private int tickMask;
   private float idleTarget;
   /**
    * Counts down from ATTACK_FRAMES; starting at 0 makes the first advance pick a new sway target.
    */
   private int frameCounter;

   public WizardHero(GameContext game) {
      super(game, 0.0F, -2, 0, game.getResourceManager().getObject("skeleton/icebug.poly"));
      this.idleLimitHigh = 10.0F;
      this.idleLimitLow = -30.0F;
      this.state = CastState.IDLE;
      this.stateTimer = 0;
      this.tick = 0;
      // Masking with 63 keeps tick in 0..63, so it wraps every 64 advances.
      this.tickMask = 63;
      this.idleTarget = 0.0F;
      this.frameCounter = 0;
      // The images are static, so only the first instance loads them; a null frame0 marks them as
      // not yet loaded.
      if(frame0 == null) {
         TileMapLoader resources = game.getResourceManager();
         frame13 = resources.loadImage("spells/under/heropsd_0013.png");
         frame12 = resources.loadImage("spells/under/heropsd_0012.png");
         frame11 = resources.loadImage("spells/under/heropsd_0011.png");
         frame10 = resources.loadImage("spells/under/heropsd_0010.png");
         frame9 = resources.loadImage("spells/under/heropsd_0009.png");
         frame7 = resources.loadImage("spells/under/heropsd_0007.png");
         frame6 = resources.loadImage("spells/under/heropsd_0006.png");
         frame5 = resources.loadImage("spells/under/heropsd_0005.png");
         frame4 = resources.loadImage("spells/under/heropsd_0004.png");
         frame3 = resources.loadImage("spells/under/heropsd_0003.png");
         frame2 = resources.loadImage("spells/under/heropsd_0002.png");
         frame1 = resources.loadImage("spells/under/heropsd_0001.png");
         frame0 = resources.loadImage("spells/under/heropsd_0000.png");
         frame8 = resources.loadImage("spells/under/heropsd_0008.png");
         staffEyeImage = resources.loadImage("spells/under/spell_remaining_star_staff_eye.png");
      }

      this.setDropsOnDeath(false);
      this.setHealth(100);
      this.setPosition(0.0F, 0.0F);
   }

   public final void resetToIdle() {
      this.setState(CastState.IDLE);
   }

   /**
    * Does nothing when the state is unchanged, so calling it again does not restart the six-tick
    * pose.
    */
   public final void setState(CastState newState) {
      boolean falseValue = false;
      if(this.state != newState) {
         this.state = newState;
         // Every target is reset to 0 first, so any part the new state does not set eases back to
         // rest; IDLE sets no target and recomputes no speed, so its parts return at the speeds
         // last computed.
         this.castBodyStart = 0.0F;
         this.headTarget = 0.0F;
         this.armTargetPose = 0.0F;
         this.chestTarget = 0.0F;
         this.armTarget = 0.0F;
         this.legTarget = 0.0F;
         this.footTarget = 0.0F;
         this.staffTarget = 0.0F;
         // All three cast states count as heavy; only IDLE clears the flag.
         this.heavyCast = newState != CastState.IDLE;
         // Same rule as in advance, applied here so the cloak shows on the first frame of a
         // cast rather than one tick later.
         this.castingActive = this.tick > 59 || newState != CastState.IDLE ? true : falseValue;
         // Poses advance for 6 ticks. Each speed is a quarter of the distance to its target, so a
         // part arrives in 4 ticks (head 0 to 90 moves 22.5 per tick) and holds for the last 2.
         this.stateTimer = 6;
         // Example: from rest, CAST_FORWARD moves the body from 0 to -15 at 3.75 per tick.
         if(newState == CastState.CAST_FORWARD) {
            this.castBodyStart = -15.0F;
            this.headTarget = 90.0F;
            this.castBodySpeed = Math.abs(this.castBodyStart - this.bodyAngle) * 0.25F;
            this.headSpeed = Math.abs(this.headTarget - this.headAngle) * 0.25F;
         } else if(newState == CastState.CAST_DOWN) {
            this.headTarget = 10.0F;
            this.armTarget = -40.0F;
            this.legTarget = -25.0F;
            this.footTarget = -25.0F;
            this.staffTarget = -5.0F;
            this.headSpeed = Math.abs(this.headTarget - this.headAngle) * 0.25F;
            this.armSpeed = Math.abs(this.armTarget - this.armAngle) * 0.25F;
            this.legSpeed = Math.abs(this.legTarget - this.legAngle) * 0.25F;
            this.footSpeed = Math.abs(this.footTarget - this.footAngle) * 0.25F;
            this.staffSpeed = Math.abs(this.staffTarget - this.staffAngle) * 0.25F;
         } else if(newState == CastState.CAST_UP) {
            this.headTarget = 180.0F;
            this.armTargetPose = -50.0F;
            this.armTarget = 40.0F;
            this.legTarget = 45.0F;
            this.footTarget = 25.0F;
            this.staffTarget = 5.0F;
            this.headSpeed = Math.abs(this.headTarget - this.headAngle) * 0.25F;
            this.armSpeedPose = Math.abs(this.armTargetPose - this.armAnglePose) * 0.25F;
            this.armSpeed = Math.abs(this.armTarget - this.armAngle) * 0.25F;
            this.legSpeed = Math.abs(this.legTarget - this.legAngle) * 0.25F;
            this.footSpeed = Math.abs(this.footTarget - this.footAngle) * 0.25F;
            this.staffSpeed = Math.abs(this.staffTarget - this.staffAngle) * 0.25F;
         }

         // Re-picks the sway target at once, so the springs head for the new state's range without
         // waiting for frameCounter.
         this.pickIdleTarget();
      }

   }

   /**
    * IDLE takes a sway target between 0 and 0.25 and every cast state one between 0.6 and 1.0; the
    * springs in advance chase it.
    */
   private void pickIdleTarget() {
      switch(this.state) {
      case IDLE:
         this.idleTarget = Mathf.nextFloat(0.0F, 0.25F);
         break;
      case CAST_FORWARD:
      case CAST_UP:
      case CAST_DOWN:
         this.idleTarget = Mathf.nextFloat(0.6F, 1.0F);
      default:
      }
   }

   @Override
   public final void advance() {
      // Post-decrement: the test sees the old value, so with a reload of 3 this branch runs on
      // every fourth call.
      if(this.frameCounter-- == 0) {
         this.frameCounter = ATTACK_FRAMES;
         this.pickIdleTarget();
      }

      // + binds tighter than &, so this is (tick + 1) & 63.
      this.tick = this.tick + 1 & this.tickMask;
      this.castingActive = this.tick > 59 || this.state != CastState.IDLE;
      // damped springs pulling the sway values toward the idle target
      float target = this.idleTarget;
      // The X spring pulls with 0.03 while below the target and 0.01 while above it, and keeps 97%
      // of its velocity each tick: from rest at 0 with target 0.8, accel 0.024 gives velocity
      // 0.02328 and recoilX 0.02328.
      this.recoilAccelX = (target > this.recoilX?0.03F:0.01F) * (target - this.recoilX);
      this.recoilVelX = 0.97F * (this.recoilVelX + this.recoilAccelX);
      this.recoilX += this.recoilVelX;
      // The Y spring uses a pull of 0.05 or 0.007 and keeps 95% of its velocity each tick.
      this.recoilAccelY = (target > this.recoilX?0.05F:0.007F) * (target - this.recoilY);
      this.recoilVelY = 0.95F * (this.recoilVelY + this.recoilAccelY);
      this.recoilY += this.recoilVelY;
      // Posed angles move only while stateTimer is positive; moveTowards steps each one by at most
      // its speed, and the old value is kept for interpolation.
      if(this.stateTimer > 0) {
         this.prevBodyAngle = this.bodyAngle;
         this.bodyAngle = Mathf.moveTowards(this.bodyAngle, this.castBodyStart, this.castBodySpeed);
         this.prevHeadAngle = this.headAngle;
         this.headAngle = Mathf.moveTowards(this.headAngle, this.headTarget, this.headSpeed);
         this.prevArmAngle = this.armAnglePose;
         this.armAnglePose = Mathf.moveTowards(this.armAnglePose, this.armTargetPose, this.armSpeedPose);
         this.prevChestAngle = this.chestAngle;
         this.chestAngle = Mathf.moveTowards(this.chestAngle, this.chestTarget, this.chestSpeed);
         this.armPrevAngle = this.armAngle;
         this.armAngle = Mathf.moveTowards(this.armAngle, this.armTarget, this.armSpeed);
         this.legPrevAngle = this.legAngle;
         this.legAngle = Mathf.moveTowards(this.legAngle, this.legTarget, this.legSpeed);
         this.footPrevAngle = this.footAngle;
         this.footAngle = Mathf.moveTowards(this.footAngle, this.footTarget, this.footSpeed);
         this.staffPrevAngle = this.staffAngle;
         this.staffAngle = Mathf.moveTowards(this.staffAngle, this.staffTarget, this.staffSpeed);
         // On the last pose tick updateVisuals(0) runs while stateTimer is still 1, so the draw
         // angles take the previous values, which by then equal the targets because parts arrive
         // within 4 ticks. After the timer reaches 0, updateVisuals stops writing them and they
         // stay at the final pose.
         if(this.stateTimer == 1) {
            this.updateVisuals(0.0F);
         }

         --this.stateTimer;
      }

   }

   private void updateVisuals(float partialTick) {
      // drawX and drawY are extrapolated from spring position plus velocity times partialTick,
      // then mapped between their end points; unlike the pose fields below, they update on every
      // call.
      this.drawX = Mathf.lerp(this.recoilX + this.recoilVelX * partialTick, this.idleLimitHigh, this.idleLimitLow);
      this.drawY = Mathf.lerp(this.recoilY + this.recoilVelY * partialTick, -15.0F, 5.0F);
      if(this.stateTimer > 0) {
         // Each pose value feeds a draw field: body to bodyDrawAngle (rib), head to armDrawAngle
         // (hip), arm pose to handDrawAngle (elbow), chest to torsoDrawAngle (Y shift in
         // applyPose), arm to armBendAngle (arm), leg to legBendAngle (hand branch), foot to
         // staffDrawAngle (torso) and staff to orbDrawAngle (staff).
         this.bodyDrawAngle = Mathf.lerp(partialTick, this.prevBodyAngle, this.bodyAngle);
         this.armDrawAngle = Mathf.lerp(partialTick, this.prevHeadAngle, this.headAngle);
         this.handDrawAngle = Mathf.lerp(partialTick, this.prevArmAngle, this.armAnglePose);
         this.torsoDrawAngle = Mathf.lerp(partialTick, this.prevChestAngle, this.chestAngle);
         this.armBendAngle = Mathf.lerp(partialTick, this.armPrevAngle, this.armAngle);
         this.legBendAngle = Mathf.lerp(partialTick, this.legPrevAngle, this.legAngle);
         this.staffDrawAngle = Mathf.lerp(partialTick, this.footPrevAngle, this.footAngle);
         this.orbDrawAngle = Mathf.lerp(partialTick, this.staffPrevAngle, this.staffAngle);
      }

   }

   /**
    * Replays renderOrb's chain root, torso, arm, hand, minus the chest branch that renderOrb pops
    * back out of, so the hand transform is available without drawing. Keep this chain identical to
    * renderOrb's.
    * The returned matrix is the shared scratchMatrix.
    */
   public final Matrix3 computeBodyMatrix(float partialTick) {
      QuadBatch.pushMatrix();
      Vector position = this.getPosition();
      Vector velocity = this.getVelocity();
      // renderOrb applies no position or angle itself; here the body's position and angle,
      // advanced by velocity times partialTick, are applied before the shared chain.
      QuadBatch.translate(position.x + velocity.x * partialTick, position.y + velocity.y * partialTick);
      QuadBatch.rotate(this.getAngle() + this.getAngularVelocity() * partialTick);
      QuadBatch.multiplyMatrix(rootMatrix);
      // applyPose also refreshes the draw fields through updateVisuals, so this call has that side
      // effect even though nothing is drawn.
      this.applyPose(partialTick);
      QuadBatch.multiplyMatrix(torsoMatrix);
      QuadBatch.rotate(this.staffDrawAngle);
      QuadBatch.multiplyMatrix(armMatrix);
      QuadBatch.rotate(this.armBendAngle);
      if(this.facingLeft) {
         QuadBatch.multiplyMatrix(armMatrixFlip);
         QuadBatch.rotate(this.legBendAngle);
         QuadBatch.multiplyMatrix(handMatrixFlip);
         QuadBatch.copyMatrixTo(scratchMatrix);
      } else {
         QuadBatch.multiplyMatrix(armMatrixAlt);
         QuadBatch.rotate(this.legBendAngle);
         QuadBatch.multiplyMatrix(handMatrix);
         QuadBatch.copyMatrixTo(scratchMatrix);
      }

      // One pop restores the caller's matrix, since the chain above multiplies in place rather
      // than pushing.
      QuadBatch.popMatrix();
      return scratchMatrix;
   }

   /**
    * Shared by all instances; holds whatever the latest renderOrb or computeBodyMatrix wrote.
    */
   public static Matrix3 getScratchMatrix() { return scratchMatrix; }

   @Override
   public final float getSpeed() {
      return 0.0F;
   }

   /**
    * Called by both renderOrb and computeBodyMatrix right after rootMatrix, so the Y shift lands
    * at the same point in both chains.
    */
   private void applyPose(float partialTick) {
      this.updateVisuals(partialTick);
      QuadBatch.translateY(this.torsoDrawAngle);
   }

   @Override
   public final void renderOrb(float partialTick) {
      // Each pushMatrixCombined pushes the product of the current top and a bone and must be
      // matched by a popMatrix; the number of pops after an image decides which bone the next
      // branch hangs from.
      QuadBatch.pushMatrixCombined(rootMatrix);
      this.applyPose(partialTick);
      QuadBatch.pushMatrixCombined(torsoMatrix);
      QuadBatch.rotate(this.staffDrawAngle);
      QuadBatch.pushMatrixCombined(chestMatrix);
      QuadBatch.rotate(this.drawX);
      QuadBatch.pushMatrixCombined(shoulderMatrix);
      frame13.draw();
      // Two pops return to the torso level, so the arm branch hangs from the torso rather than
      // from the chest.
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.pushMatrixCombined(armMatrix);
      QuadBatch.rotate(this.armBendAngle);
      if(this.facingLeft) {
         QuadBatch.pushMatrixCombined(armMatrixFlip);
         QuadBatch.rotate(this.legBendAngle);
         QuadBatch.pushMatrixCombined(handMatrixFlip);
         QuadBatch.copyMatrixTo(scratchMatrix);
         QuadBatch.popMatrix();
         QuadBatch.popMatrix();
      } else {
         QuadBatch.pushMatrixCombined(armMatrixAlt);
         QuadBatch.rotate(this.legBendAngle);
         QuadBatch.pushMatrixCombined(handMatrix);
         QuadBatch.copyMatrixTo(scratchMatrix);
         QuadBatch.popMatrix();
         QuadBatch.popMatrix();
      }

      // Pushed while the arm level is still on the stack, so frame10 follows armBendAngle; the
      // three pops below then return to the torso.
      QuadBatch.pushMatrixCombined(legMatrix);
      QuadBatch.pushMatrixCombined(kneeMatrix);
      frame10.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.pushMatrixCombined(footMatrix);
      QuadBatch.pushMatrixCombined(ankleMatrix);
      frame9.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      // The hip branch only records transforms: bodyMatrix after thigh and calf, headMatrix after
      // elbow and wrist; their images are drawn at the end.
      QuadBatch.pushMatrixCombined(hipMatrix);
      QuadBatch.rotate(this.armDrawAngle);
      QuadBatch.pushMatrixCombined(thighMatrix);
      QuadBatch.pushMatrixCombined(calfMatrix);
      QuadBatch.copyMatrixTo(bodyMatrix);
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.pushMatrixCombined(elbowMatrix);
      QuadBatch.rotate(this.handDrawAngle);
      QuadBatch.pushMatrixCombined(wristMatrix);
      QuadBatch.copyMatrixTo(headMatrix);
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.pushMatrixCombined(tailMatrix);
      QuadBatch.pushMatrixCombined(tailTipMatrix);
      frame5.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      // Everything up to the pop after the hat hangs from the rib bone, rotated by bodyDrawAngle.
      QuadBatch.pushMatrixCombined(ribMatrix);
      QuadBatch.rotate(this.bodyDrawAngle);
      QuadBatch.pushMatrixCombined(backMatrix);
      QuadBatch.rotate(this.drawY);
      QuadBatch.pushMatrixCombined(bellyMatrix);
      frame4.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.pushMatrixCombined(neckMatrix);
      QuadBatch.pushMatrixCombined(jawMatrix);
      frame3.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      if(this.castingActive) {
         QuadBatch.pushMatrixCombined(cloakMatrix);
         QuadBatch.pushMatrixCombined(cloakTipMatrix);
         frame2.draw();
         QuadBatch.popMatrix();
         QuadBatch.popMatrix();
      }

      QuadBatch.pushMatrixCombined(beltMatrix);
      // The belt rotates by drawY like the back, so the belly and buckle images sway together.
      QuadBatch.rotate(this.drawY);
      QuadBatch.pushMatrixCombined(buckleMatrix);
      frame1.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      if(this.heavyCast) {
         QuadBatch.pushMatrixCombined(hatMatrix);
         QuadBatch.pushMatrixCombined(hatBrimMatrix);
         frame0.draw();
         QuadBatch.popMatrix();
         QuadBatch.popMatrix();
      }

      // These two pops leave the rib and torso levels, so the staff branch hangs directly from the
      // root.
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.pushMatrixCombined(staffMatrix);
      QuadBatch.rotate(this.orbDrawAngle);
      QuadBatch.pushMatrixCombined(orbMatrix);
      frame8.draw();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      QuadBatch.popMatrix();
      // Starts a new level from the hand transform stored earlier in this call.
      QuadBatch.pushMatrixFrom(scratchMatrix);
      if(this.facingLeft) {
         frame11.draw();
         // one star eye while spells remain, a second one when more than one remains
         int count = game.getLevel().getLevelState().getSession().getShields();
         if (count > 0) {
            float pulse = game.getLevel().getBattlefield().getFade(partialTick);
            // Alpha and scale both follow the battlefield fade: pulse 0 gives scale 0.5 and an
            // invisible eye, and pulse 1 gives scale 1.409 at full opacity.
            float speed = 0.5f + 0.909f * pulse;
            QuadBatch.setColorRgba(1.0f, 1.0f, 1.0f, pulse);
            QuadBatch.pushMatrix();
            // The extra eye sits at (96, 23) in hand space; after the shift below, the eye drawn
            // whenever spells remain sits at (94, 9).
            QuadBatch.translate(96.0f, 23.0f);
            if (count > 1) { // if more than 1, draw another
               QuadBatch.pushMatrix();
               QuadBatch.scale(speed);
               staffEyeImage.drawAligned(0, 0, 3);
               QuadBatch.popMatrix();
            }
            QuadBatch.translate(-2.0f, -14.0f);

            QuadBatch.pushMatrix();
            QuadBatch.scale(speed);
            staffEyeImage.drawAligned(0, 0, 3);
            QuadBatch.popMatrix();
            QuadBatch.popMatrix();
            // Resetting to white keeps the pulse alpha off frame7 and frame6, which are drawn
            // next.
            QuadBatch.setColor(Color.WHITE);
         }
      } else {
         frame12.draw();
      }

      QuadBatch.popMatrix();
      // The calf-chain and wrist-chain images are drawn last, from the transforms recorded in the
      // hip branch.
      QuadBatch.pushMatrixFrom(bodyMatrix);
      frame7.draw();
      QuadBatch.popMatrix();
      QuadBatch.pushMatrixFrom(headMatrix);
      frame6.draw();
      QuadBatch.popMatrix();
   }

   /**
    * Read on the next renderOrb or computeBodyMatrix call.
    */
   public final void setFacingLeft(boolean facingLeft) {
      this.facingLeft = facingLeft;
   }

   static {
      // Bone transforms relative to their parent in renderOrb's tree; armMatrixAlt and
      // armMatrixFlip hold the same values, so facing changes only the hand transform and the
      // image drawn there.
      rootMatrix = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
      torsoMatrix = new Matrix3(1.0F, 0.0F, -1.0F, 0.0F, 1.0F, -27.0F);
      chestMatrix = new Matrix3(1.0F, 0.0F, -1.0F, 0.0F, 1.0F, 35.0F);
      shoulderMatrix = new Matrix3(0.70710677F, -0.70710677F, -33.35534F, 0.70710677F, 0.70710677F, -58.91169F);
      armMatrix = new Matrix3(1.0F, 0.0F, 5.0F, 0.0F, 1.0F, 27.0F);
      armMatrixAlt = new Matrix3(1.0F, 0.0F, 18.0F, 0.0F, 1.0F, 3.0F);
      handMatrix = new Matrix3(0.34202015F, -0.9396926F, 1.3092232F, 0.9396926F, 0.34202015F, -52.986797F);
      armMatrixFlip = new Matrix3(1.0F, 0.0F, 18.0F, 0.0F, 1.0F, 3.0F);
      handMatrixFlip = new Matrix3(0.087155804F, -0.9961947F, 35.85728F, 0.9961947F, 0.087155804F, -53.883797F);
      legMatrix = new Matrix3(1.0F, 0.0F, 8.0F, 0.0F, 1.0F, 1.0F);
      kneeMatrix = new Matrix3(0.9848077F, -0.17364818F, -10.146952F, 0.17364818F, 0.9848077F, -5.7503905F);
      footMatrix = new Matrix3(1.0F, 0.0F, -1.0F, 0.0F, 1.0F, 21.0F);
      ankleMatrix = new Matrix3(0.9848077F, -0.17364818F, -10.343447F, 0.17364818F, 0.9848077F, -27.654705F);
      hipMatrix = new Matrix3(1.0F, 0.0F, -12.0F, 0.0F, 1.0F, 28.0F);
      thighMatrix = new Matrix3(1.0F, 0.0F, -3.0F, 0.0F, 1.0F, -7.0F);
      calfMatrix = new Matrix3(0.49999997F, -0.86602545F, -1.6961517F, 0.86602545F, 0.49999997F, -12.650637F);
      elbowMatrix = new Matrix3(1.0F, 0.0F, -9.0F, 0.0F, 1.0F, -15.0F);
      wristMatrix = new Matrix3(0.70710677F, -0.70710677F, 8.564972F, 0.70710677F, 0.70710677F, -20.648232F);
      tailMatrix = new Matrix3(1.0F, 0.0F, -1.0F, 0.0F, 1.0F, 34.0F);
      tailTipMatrix = new Matrix3(0.17364822F, -0.9848077F, 15.440011F, 0.9848077F, 0.17364822F, -11.40069F);
      ribMatrix = new Matrix3(1.0F, 0.0F, -1.0F, 0.0F, 1.0F, 37.0F);
      backMatrix = new Matrix3(1.0F, 0.0F, 10.0F, 0.0F, 1.0F, 28.0F);
      bellyMatrix = new Matrix3(0.49999997F, -0.86602545F, -0.026281357F, 0.86602545F, 0.49999997F, -2.1891098F);
      neckMatrix = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 14.0F);
      jawMatrix = new Matrix3(0.42261824F, -0.9063078F, 10.457246F, 0.9063078F, 0.42261824F, -22.426788F);
      cloakMatrix = new Matrix3(1.0F, 0.0F, -2.0F, 0.0F, 1.0F, 17.0F);
      cloakTipMatrix = new Matrix3(1.0F, 0.0F, -7.0F, 0.0F, 1.0F, -6.0F);
      beltMatrix = new Matrix3(1.0F, 0.0F, -4.0F, 0.0F, 1.0F, 28.0F);
      buckleMatrix = new Matrix3(0.087155804F, -0.9961947F, 0.9937401F, 0.9961947F, 0.087155804F, -3.4321327F);
      hatMatrix = new Matrix3(1.0F, 0.0F, 4.0F, 0.0F, 1.0F, 6.0F);
      hatBrimMatrix = new Matrix3(1.0F, 0.0F, -14.0F, 0.0F, 1.0F, -5.0F);
      staffMatrix = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, -33.0F);
      orbMatrix = new Matrix3(0.9848077F, -0.17364818F, -23.642597F, 0.17364818F, 0.9848077F, -22.955582F);
   }
}
