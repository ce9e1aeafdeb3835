/*
 * Drives a path-walking enemy that halts to cast energy orbs and animates it. step runs a
 * countdown state machine: after a start delay it calls advancePath, counts down to spawn an orb,
 * repeats while phase remains, and restores walking speed after the last orb. advance steps four
 * sine cycles and folds the bob into the body's y position. renderOrb poses thirteen sprite parts
 * through a nested matrix stack, blends the limbs toward a raised pose around each cast, and draws
 * an aura that grows and moves to the orb's spawn point.
 */
package game;

import app.body.TileMapLoader;
import app.graphics.Matrix3;
import app.graphics.QuadBatch;
import app.texture.Image;
import app.geometry.Cycle;
import app.geometry.Mathf;
import app.geometry.SineCycle;

public final class Mantis extends PathWalker {
	private static Image g_legTextureA;
	private static Image g_bodyTextureRoot;
	private static Image g_auraTexture;
	private static Image g_bodyPart12Texture;
	private static Image g_bodyPart11Texture;
	private static Image g_bodyPart09Texture;
	private static Image g_bodyPart08Texture;
	private static Image g_bodyPart10Texture;
	private static Image g_bodyPart05Texture;
	private static Image g_bodyPart04Texture;
	private static Image g_bodyPart07Texture;
	private static Image g_bodyPart06Texture;
	private static Image g_bodyPart03Texture;
	private static Image g_bodyPart02Texture;

	/**
	 * Cycle timings in steps: a charge begins at 31, the charge sound plays at 30, the shout at 27
	 * and the orb spawns at 0; after an orb the timer restarts at 90, and 60 is where walking
	 * resumes after the last orb.
	 */
	private static final int CHARGE_TIME = Math.round(30.0F);
	private static final int CAST_TRIGGER_FRAME = CHARGE_TIME - Math.round(3.0F);
	private static final int CHARGE_FRAMES = CHARGE_TIME + 1;
	private static final float INV_CHARGE_TIME = 1.0F / CHARGE_TIME;
	private static final int CYCLE_FRAMES = Math.round(90.0F);

	/**
	 * Taken from the inherited DEFAULT_SPEED and passed to three of the sine cycles and to
	 * skipFrames.
	 */
	private static float baseScale = Mantis.DEFAULT_SPEED;

	/**
	 * Constant per-joint transforms that renderOrb combines onto the matrix stack in nested pairs;
	 * the moving rotations between them come from the angle fields and the tilt cycle.
	 */
	private static final Matrix3 basePose = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
	private static final Matrix3 torsoPose = new Matrix3(1.0F, 0.0F, 2.0F, 0.0F, 1.0F, -24.0F);
	private static final Matrix3 neckPose = new Matrix3(1.0F, 0.0F, -5.0F, 0.0F, 1.0F, 34.0F);
	private static final Matrix3 headTiltPose = new Matrix3(0.42261824F, -0.9063078F, 22.582106F, 0.9063078F, 0.42261824F, -27.992088F);
	private static final Matrix3 jawPose = new Matrix3(1.0F, 0.0F, 6.0F, 0.0F, 1.0F, 35.0F);
	private static final Matrix3 jawOpenPose = new Matrix3(0.49999997F, -0.86602545F, 27.83717F, 0.86602545F, 0.49999997F, -29.928202F);
	private static final Matrix3 idlePose = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
	private static final Matrix3 rightArmPose = new Matrix3(1.0F, 0.0F, -24.0F, 0.0F, 1.0F, -4.0F);
	private static final Matrix3 neutralPose = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
	private static final Matrix3 rightForeArmPose = new Matrix3(0.9848077F, -0.17364818F, -29.291615F, 0.17364818F, 0.9848077F, -17.5373F);
	private static final Matrix3 rightHandPose = new Matrix3(1.0F, 0.0F, -6.0F, 0.0F, 1.0F, 28.0F);
	private static final Matrix3 spacerPose = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
	private static final Matrix3 leftHandPose = new Matrix3(0.17364822F, -0.9848077F, -0.45777225F, 0.9848077F, 0.17364822F, -12.522507F);
	private static final Matrix3 leftFootPose = new Matrix3(1.0F, 0.0F, -11.0F, 0.0F, 1.0F, -7.0F);
	private static final Matrix3 rightFootPose = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
	private static final Matrix3 rightLegPose = new Matrix3(0.9396926F, -0.34202012F, -2.2530365F, 0.34202012F, 0.9396926F, -2.9213676F);
	private static final Matrix3 tailPose = new Matrix3(1.0F, 0.0F, -6.0F, 0.0F, 1.0F, 19.0F);
	private static final Matrix3 tailTipPose = new Matrix3(0.64278764F, -0.76604444F, -16.721703F, 0.76604444F, 0.64278764F, -28.174839F);
	private static final Matrix3 clawPose = new Matrix3(1.0F, 0.0F, 14.0F, 0.0F, 1.0F, 29.0F);
	private static final Matrix3 clawJointPose = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
	private static final Matrix3 clawTipPose = new Matrix3(0.64278764F, -0.76604444F, 9.798998F, 0.76604444F, 0.64278764F, -13.037115F);
	private static final Matrix3 hornPose = new Matrix3(1.0F, 0.0F, 12.0F, 0.0F, 1.0F, -8.0F);
	private static final Matrix3 hornTipPose = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
	private static final Matrix3 hornBasePose = new Matrix3(0.9396926F, -0.34202012F, -3.816742F, 0.34202012F, 0.9396926F, -2.7382812F);
	private static final Matrix3 wingPose = new Matrix3(1.0F, 0.0F, -8.0F, 0.0F, 1.0F, 21.0F);
	private static final Matrix3 wingTipPose = new Matrix3(0.70710677F, -0.70710677F, 19.597977F, 0.70710677F, 0.70710677F, -25.384775F);
	private static final Matrix3 headPose = new Matrix3(1.0F, 0.0F, -2.0F, 0.0F, 1.0F, 43.0F);
	private static final Matrix3 jawBasePose = new Matrix3(1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
	private static final Matrix3 jawTipPose = new Matrix3(0.76604444F, -0.6427876F, -8.8227625F, 0.6427876F, 0.76604444F, -11.486955F);
	private static final Matrix3 shoulderPose = new Matrix3(1.0F, 0.0F, -5.0F, 0.0F, 1.0F, 8.0F);
	private static final Matrix3 elbowPose = new Matrix3(0.70710677F, -0.70710677F, -0.6568546F, 0.70710677F, 0.70710677F, -1.8578644F);
	private static final Matrix3 wristPose = new Matrix3(1.0F, 0.0F, -10.0F, 0.0F, 1.0F, 8.0F);
	private static final Matrix3 fingerPose = new Matrix3(0.17364822F, -0.9848077F, 0.43973446F, 0.9848077F, 0.17364822F, -1.1137209F);

	/**
	 * Limb and head angles are recomputed at the start of every renderOrb from the sway and nod
	 * cycles, then blended during casts.
	 */
	private float leftArmAngle;
	private float leftHandAngle;
	private float leftLegAngle;
	private float rightArmAngle;
	private float rightLegAngle;
	private float headYaw;
	private float headNod;
	/**
	 * charging, chargeTimer and phase form step's state machine: phase is the number of orbs still
	 * to cast, and 0 means no more casting.
	 */
	private boolean charging;
	private int chargeTimer;
	private float spinOffset;
	private float targetX;
	private float targetY;
	/**
	 * Bob offset already added to the position by advance.
	 */
	private float previousBob;
	private float clawSwing;
	private int phase = 1;
	private Cycle tiltTween = new SineCycle(90.0F, 2.0F, -2.0F, baseScale);
	private Cycle bobTween = new SineCycle(90.0F, -5.0F, 5.0F, Mantis.DEFAULT_SPEED);
	private Cycle swayTween = new SineCycle(240.0F, -10.0F, 15.0F, Mantis.baseScale);
	private Cycle nodTween = new SineCycle(270.0F, 0.0F, 25.0F, Mantis.baseScale);
	private float scale;
	private boolean timed;
	/**
	 * scaledTime is a distance threshold when timed, otherwise timer counts steps; both are used
	 * while waiting to start a charge.
	 */
	private float scaledTime;
	private int timer;

	public Mantis(GameContext context, float x, float y, PathCurve path, float speed, float scale, int layer, int variant, int delay) {
		super(context, context.getResourceManager().getObject("skeleton/mantis.poly"), x, y, path, speed, scale);
		this.scale = scale;
		// g_bodyTextureRoot is assigned last, so the block is skipped only after every load in it
		// has completed.
		if (g_bodyTextureRoot == null) {
			TileMapLoader loader = context.getResourceManager();
			g_auraTexture = loader.loadImage("skeleton/Mantis_aura_spell.png");
			g_bodyPart12Texture = loader.loadImage("skeleton/Mantis3psd_0012.png");
			g_bodyPart11Texture = loader.loadImage("skeleton/Mantis3psd_0011.png");
			g_bodyPart09Texture = loader.loadImage("skeleton/Mantis3psd_0009.png");
			g_bodyPart08Texture = loader.loadImage("skeleton/Mantis3psd_0008.png");
			g_bodyPart10Texture = loader.loadImage("skeleton/Mantis3psd_0010.png");
			g_bodyPart05Texture = loader.loadImage("skeleton/Mantis3psd_0005.png");
			g_bodyPart04Texture = loader.loadImage("skeleton/Mantis3psd_0004.png");
			g_bodyPart07Texture = loader.loadImage("skeleton/Mantis3psd_0007.png");
			g_bodyPart06Texture = loader.loadImage("skeleton/Mantis3psd_0006.png");
			g_bodyPart03Texture = loader.loadImage("skeleton/Mantis3psd_0003.png");
			g_bodyPart02Texture = loader.loadImage("skeleton/Mantis3psd_0002.png");
			g_legTextureA = loader.loadImage("skeleton/Mantis3psd_0001.png");
			g_bodyTextureRoot = loader.loadImage("skeleton/Mantis3psd_0000.png");
		}

		skipFrames((int) Mantis.baseScale, layer, variant);
		setHealth(100);
		setMaxHealth(100);
		setSounds("mantis_death_1.wav", "mantis_death_2.wav", "mantis_shout.wav");
		// -1 never casts, 0 casts at once, otherwise waits for a distance (scaled) or a number of frames
		if (delay == -1) {
			this.phase = 0;
		} else if (delay == 0) {
			this.advancePath();
			this.restart();
		} else {
			this.timed = scale != 0.0F;
			if (this.timed) {
				this.scaledTime = ((float) delay) * scale;
			} else {
				this.timer = delay;
			}
		}
	}

	public Mantis(GameContext context, float x, float y) {
		// Defaults of scale 2 and delay 30 make the cast wait for 60 units of distance; speed,
		// layer and variant are 0.
		this(context, x, y, Defaults.defaultPath(), 0.0F, 2.0F, 0, 0, 30);
	}

	@Override
	public final boolean hasDeathSound() {
		return false;
	}

	@Override
	public final void step() {
		super.step();
		// The whole state machine pauses while stunned, slowed or dead, so the countdown resumes
		// where it left off.
		if (!isStunned() && !isSlowed() && isAlive()) {
			if (this.charging && !this.stopped) {
				--this.chargeTimer;
				// At 27, three steps after the charge sound, a medium interval is scheduled, a
				// shout marker is added and playDeathSound is called.
				if (this.chargeTimer == CAST_TRIGGER_FRAME) {
					game.getLevel().scheduleMediumInterval();
					game.getLevelView().addEntity(new ShoutMark(this.game, this));
					playDeathSound();
				}

				// After the last orb the countdown restarts at 90. At 60 the limbs have eased back
				// (renderOrb blends them over 90 to 60), so walking resumes at the speed given by
				// scale.
				if (this.phase == 0 && this.chargeTimer == CYCLE_FRAMES - CHARGE_TIME) {
					this.charging = false;
					this.setSpeed(this.scale);
				} else if (this.chargeTimer == CHARGE_TIME) {
					SoundPlayer effects = this.game.getEffects();
					ComboGroup group = SoundPlayer.bonusGroup;
					effects.addCombo(group, "mantis_cast_charge.wav");
				} else if (this.chargeTimer <= 0) {
					--this.phase;
					// The spawn point is the body position plus the same offset advancePath stores
					// in targetX and targetY, so it matches where the aura ends.
					float orbX = this.getPosition().x - 19.0F + Mathf.cosDeg(180.0F) * 30.0F;
					float orbY = this.getPosition().y + 24.0F + Mathf.sinDeg(180.0F) * 30.0F;
					EnergyOrb orb = new EnergyOrb(game, orbX, orbY);
					game.getLevel().getLevelState().getSession().registerSpell(orb);
					this.chargeTimer = CYCLE_FRAMES;
				}
			} else if (!this.charging && this.phase > 0) {
				boolean go;
				if (this.timed) {
					go = this.distanceTraveled() > this.scaledTime;
				} else {
					--this.timer;
					go = this.timer <= 0;
				}

				if (go) {
					this.advancePath();
				}
			}
		}
	}

	/**
	 * Starts a charge: sets charging, stores the aura target offset, sets the countdown to 31 and
	 * calls stop; step calls setSpeed(scale) once the last orb's cycle reaches 60.
	 */
	private void advancePath() {
		this.charging = true;
		this.spinOffset = Mathf.wrapDegrees(360.0F);
		this.targetX = -19.0F + Mathf.cosDeg(180.0F) * 30.0F;
		this.targetY = 24.0F + Mathf.sinDeg(180.0F) * 30.0F;
		this.chargeTimer = CHARGE_FRAMES;
		this.stop();
	}

	@Override
	public final void advance() {
		this.tiltTween.advance();
		this.bobTween.advance();
		this.swayTween.advance();
		this.nodTween.advance();
		float bob = this.bobTween.valueAt(0.0F);
		// Only the change since the last call is added, so the position carries the bob itself;
		// going from 1.5 to 2.0 raises y by 0.5.
		this.getPosition().y += bob - this.previousBob;
		this.previousBob = bob;
	}

	@Override
	public final void renderOrb(float f1) {
		// Aura offset (0, -10), used unless a charge is in its last 30 steps.
		float fallbackY = -10.0F;
		float fallbackX = 0.0F;
		if (this.charging && !this.stopped && this.chargeTimer < CHARGE_TIME) {
			// Alpha falls from near 1 to 0.35 over the last 30 steps; with chargeTimer 15 and f1 0
			// it is 0.35 + 0.5 * 0.65 = 0.675.
			float alpha = 0.35F + (this.chargeTimer - f1) * INV_CHARGE_TIME * 0.65F;
			QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, alpha);
		}

		QuadBatch.pushMatrixCombined(basePose);
		this.headYaw = this.swayTween.valueAt(f1);
		this.headNod = this.nodTween.valueAt(f1);
		// Limb angles follow the nod: with headNod 20, clawSwing is -5, the right arm 15 and the
		// right leg 25, and the left side mirrors them at -15 and -25.
		this.clawSwing = -0.25F * this.headNod;
		this.rightArmAngle = -3.0F * this.clawSwing;
		this.rightLegAngle = -5.0F * this.clawSwing;
		this.leftArmAngle = -this.rightArmAngle;
		this.leftHandAngle = 0.0F;
		this.leftLegAngle = -this.rightLegAngle;
		float remaining = this.chargeTimer - f1;
		// raise the limbs at the start of the charge and lower them again after the cast
		if (this.charging && !this.stopped && (remaining < CHARGE_TIME || remaining > CYCLE_FRAMES - CHARGE_TIME)) {
			float ease;
			if (remaining <= CHARGE_TIME) {
				// Raising: ease climbs from 0 at 30 remaining to 1 at the orb; at 15 remaining it
				// is 0.5.
				ease = 1.0F - remaining * INV_CHARGE_TIME;
			} else {
				// Lowering after an orb: eased is 1 at 90 and 0 at 60 and is squared to slow the
				// end; the head swing sin(180 * ease) is 0 at both ends and peaks at 55 extra
				// degrees when ease is 0.5.
				float eased = 1.0F - (CYCLE_FRAMES - remaining) * INV_CHARGE_TIME;
				ease = eased * eased;
				float angle = Mathf.sinDeg(180.0F * ease);
				this.headYaw = Mathf.lerp(angle, this.headYaw, this.headYaw + 55.0F);
				this.headNod = Mathf.lerp(angle, this.headNod, this.headNod + 55.0F);
			}

			// sin(ease * 90) turns ease into a blend weight from 0 to 1 that eases out near the
			// full pose; at ease 0.5 it is about 0.71.
			float angle = Mathf.sinDeg(ease * 90.0F);
			this.rightArmAngle = Mathf.lerp(angle, this.rightArmAngle, -30.0F);
			this.rightLegAngle = Mathf.lerp(angle, this.rightLegAngle, -20.0F + this.spinOffset);
			this.leftArmAngle = Mathf.lerp(angle, this.leftArmAngle, -110.0F);
			this.leftHandAngle = Mathf.lerp(angle, this.leftHandAngle, 140.0F);
			this.leftLegAngle = Mathf.lerp(angle, this.leftLegAngle, -170.0F + this.spinOffset);
		}

		// Every body part is drawn inside the torso transform, so the bob translation and the tilt
		// rotation move them all; the aura is drawn after the torso is popped and is not tilted.
		QuadBatch.pushMatrixCombined(torsoPose);
		// This draws only the part of the bob that advance has not yet moved the position by,
		// interpolated by f1.
		QuadBatch.translateY(this.bobTween.valueAt(f1) - this.previousBob);
		QuadBatch.rotate(this.tiltTween.valueAt(f1));
		QuadBatch.pushMatrixCombined(neckPose);
		QuadBatch.rotate(this.headNod);
		QuadBatch.pushMatrixCombined(headTiltPose);
		g_bodyPart12Texture.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(jawPose);
		QuadBatch.rotate(this.headYaw);
		QuadBatch.pushMatrixCombined(jawOpenPose);
		g_bodyPart11Texture.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(idlePose);
		QuadBatch.pushMatrixCombined(rightArmPose);
		g_bodyPart09Texture.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(neutralPose);
		QuadBatch.pushMatrixCombined(rightForeArmPose);
		g_bodyPart08Texture.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		// Rotations nest: the part under tailPose turns by both rightArmAngle and rightLegAngle,
		// because the tail group is pushed inside the right-arm group.
		QuadBatch.pushMatrixCombined(rightHandPose);
		QuadBatch.rotate(this.rightArmAngle);
		QuadBatch.pushMatrixCombined(spacerPose);
		QuadBatch.pushMatrixCombined(leftHandPose);
		g_bodyPart10Texture.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(leftFootPose);
		QuadBatch.pushMatrixCombined(rightFootPose);
		QuadBatch.pushMatrixCombined(rightLegPose);
		g_bodyPart05Texture.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(tailPose);
		QuadBatch.rotate(this.rightLegAngle);
		QuadBatch.pushMatrixCombined(tailTipPose);
		g_bodyPart04Texture.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		// The other side nests the same way: leftArmAngle turns the claw, horn and wing parts,
		// leftHandAngle turns the horn and wing parts, and leftLegAngle turns only the wing part.
		QuadBatch.pushMatrixCombined(clawPose);
		QuadBatch.rotate(this.leftArmAngle);
		QuadBatch.pushMatrixCombined(clawJointPose);
		QuadBatch.pushMatrixCombined(clawTipPose);
		g_bodyPart07Texture.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(hornPose);
		QuadBatch.rotate(this.leftHandAngle);
		QuadBatch.pushMatrixCombined(hornTipPose);
		QuadBatch.pushMatrixCombined(hornBasePose);
		g_bodyPart06Texture.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(wingPose);
		QuadBatch.rotate(this.leftLegAngle);
		QuadBatch.pushMatrixCombined(wingTipPose);
		g_bodyPart03Texture.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		// The head group's shoulder and wrist parts both turn by clawSwing, a quarter of the nod
		// with opposite sign.
		QuadBatch.pushMatrixCombined(headPose);
		QuadBatch.pushMatrixCombined(jawBasePose);
		QuadBatch.pushMatrixCombined(jawTipPose);
		g_bodyPart02Texture.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(shoulderPose);
		QuadBatch.rotate(this.clawSwing);
		QuadBatch.pushMatrixCombined(elbowPose);
		g_legTextureA.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(wristPose);
		QuadBatch.rotate(this.clawSwing);
		QuadBatch.pushMatrixCombined(fingerPose);
		g_bodyTextureRoot.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		if (this.phase > 0) {
			float remainingCharge = this.chargeTimer - f1;
			float progress;
			// the aura moves towards the orb's spawn point while charging
			if (this.charging && remainingCharge <= CHARGE_TIME) {
				// At 15 remaining, progress is 0.5: the aura sits halfway from (0, -10) to the
				// target offset and its size factor is 0.67 + 0.415 = 1.085, reaching 1.5 at the
				// orb.
				progress = 1.0F - remainingCharge * INV_CHARGE_TIME;
				fallbackX = Mathf.lerp(progress, 0.0F, targetX);
				fallbackY = Mathf.lerp(progress, -10.0F, targetY);
			} else {
				progress = 0.0F;
			}

			BubbleRenderer aura = this.game.getLevel().getBattlefield().getBubbleRenderer();
			aura.render(g_auraTexture, fallbackX, fallbackY, 0.67F + progress * 0.83F, f1);
		}

		QuadBatch.popMatrix();
	}
}
