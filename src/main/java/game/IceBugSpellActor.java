/*
 * Poses and draws a jointed actor built from image frames on QuadBatch's matrix stack. setState
 * chooses target values and per-tick speeds for nine animation channels. advance runs once per
 * tick and moves each channel toward its target for six ticks. renderOrb blends the last two ticks
 * using the partial-tick fraction, then walks a nested chain of fixed pose matrices. It draws
 * frames, copies three pivot matrices for the attachments drawn last, and adds charge icons and a
 * pulsing aura driven by two Cycle objects. Images, poses and pivots are static, so every instance
 * shares them; the images load on the first construction.
 */
package game;

import app.body.TileMapLoader;
import app.geometry.Cycle;
import app.geometry.Mathf;
import app.geometry.SawCycle;
import app.geometry.SineCycle;
import app.graphics.Color;
import app.graphics.Matrix3;
import app.graphics.QuadBatch;
import app.texture.Image;

/**
 * Shared static pivots mean hatPivot, staffPivot and eyePivot always hold whatever the most recent
 * renderOrb call on any instance copied into them.
 */
public final class IceBugSpellActor extends BaseSlideActor {
	// === Sprite and texture references ===
	private static Image spellFrame10;
	private static Image spellFrame9;
	private static Image spellFrame8;
	private static Image spellFrame5;
	private static Image spellFrame4;
	private static Image spellFrame3;
	private static Image spellFrame2;
	private static Image spellFrame1;
	private static Image spellFrame0;
	private static Image spellFrame7;
	private static Image spellFrame6;
	/**
	 * Drawn once or twice as the charge icons in renderOrb, depending on the session's shield
	 * count.
	 */
	private static Image starStaffEyeTexture;
	/**
	 * Drawn twice per drawAura call, with opposite rotations.
	 */
	private static Image wiseAuraTexture;

	// === Static pivot matrices (equipment attach points) ===
	private static float orbitRadius = 25.5f;
	/**
	 * Static, so every instance shares these. They are filled by QuadBatch.copyMatrixTo inside the
	 * pose chain in renderOrb and pushed again near its end to draw the hat, staff and eye frames.
	 */
	private static final Matrix3 hatPivot = new Matrix3();
	/**
	 * Filled from the chain root, legLeftPose, tailPose, hipPose and shoulderPose, so it carries
	 * the tailSwing and headTilt rotations.
	 */
	private static final Matrix3 staffPivot = new Matrix3();
	/**
	 * Filled through tailPose and clawPose, so it carries the tailSwing, headTilt and headNod
	 * rotations.
	 */
	private static final Matrix3 eyePivot = new Matrix3();

	// === Static base pose matrices ===
	private static final Matrix3 rootPose = new Matrix3(1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
	/**
	 * Used only in renderOrb, where each is passed to pushMatrixCombined inside the current push
	 * nesting, so changing one moves everything drawn or copied deeper in that nesting.
	 */
	private static final Matrix3 legLeftPose = new Matrix3(1.0f, 0.0f, -1.0f, 0.0f, 1.0f, -27.0f);
	private static final Matrix3 legRightPose = new Matrix3(1.0f, 0.0f, 5.0f, 0.0f, 1.0f, 27.0f);
	private static final Matrix3 torsoPose = new Matrix3(1.0f, 0.0f, 18.0f, 0.0f, 1.0f, 3.0f);
	private static final Matrix3 headBasePose = new Matrix3(
			0.087155804f, -0.9961947f, 6.8399715f,
			0.9961947f, 0.087155804f, -17.56901f);
	private static final Matrix3 neckPose = new Matrix3(1.0f, 0.0f, 10.0f, 0.0f, 1.0f, 0.0f);
	private static final Matrix3 headTiltPose = new Matrix3(
			0.9961947f, -0.08715574f, -9.143663f,
			0.08715574f, 0.9961947f, -9.613324f);
	private static final Matrix3 wingLeftPose = new Matrix3(1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f);
	private static final Matrix3 wingRightPose = new Matrix3(
			0.9961947f, -0.08715574f, -40.73244f,
			0.08715574f, 0.9961947f, -24.74316f);
	private static final Matrix3 tailPose = new Matrix3(1.0f, 0.0f, -12.0f, 0.0f, 1.0f, 28.0f);
	private static final Matrix3 hipPose = new Matrix3(1.0f, 0.0f, -3.0f, 0.0f, 1.0f, -4.0f);
	private static final Matrix3 shoulderPose = new Matrix3(
			0.64278764f, -0.76604444f, -3.1338692f,
			0.76604444f, 0.64278764f, -13.579962f);
	private static final Matrix3 clawPose = new Matrix3(1.0f, 0.0f, -10.0f, 0.0f, 1.0f, -13.0f);
	private static final Matrix3 clawTiltPose = new Matrix3(
			0.9848077f, -0.17364818f, -1.7986488f,
			0.17364818f, 0.9848077f, -25.881748f);
	private static final Matrix3 pawPose = new Matrix3(1.0f, 0.0f, -1.0f, 0.0f, 1.0f, 37.0f);
	private static final Matrix3 tailTipPose = new Matrix3(1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 14.0f);
	private static final Matrix3 staffPose = new Matrix3(
			0.42261824f, -0.9063078f, 10.457246f,
			0.9063078f, 0.42261824f, -22.426788f);
	private static final Matrix3 blinkPose = new Matrix3(1.0f, 0.0f, -2.0f, 0.0f, 1.0f, 17.0f);
	private static final Matrix3 blinkLidPose = new Matrix3(1.0f, 0.0f, -7.0f, 0.0f, 1.0f, -6.0f);
	private static final Matrix3 flashPose = new Matrix3(1.0f, 0.0f, 4.0f, 0.0f, 1.0f, 6.0f);
	private static final Matrix3 flashLidPose = new Matrix3(1.0f, 0.0f, -14.0f, 0.0f, 1.0f, -5.0f);
	private static final Matrix3 browPose = new Matrix3(1.0f, 0.0f, -1.0f, 0.0f, 1.0f, 10.0f);
	private static final Matrix3 jawPose = new Matrix3(
			0.087155804f, -0.9961947f, 22.40096f,
			0.9961947f, 0.087155804f, -27.720284f);
	private static final Matrix3 beakPose = new Matrix3(1.0f, 0.0f, 10.0f, 0.0f, 1.0f, -38.0f);
	private static final Matrix3 cheekPose = new Matrix3(
			0.087155804f, -0.9961947f, 13.797129f,
			0.9961947f, 0.087155804f, -11.261513f);
	private static final Matrix3 wingTipPose = new Matrix3(1.0f, 0.0f, -13.0f, 0.0f, 1.0f, -39.0f);
	private static final Matrix3 crestPose = new Matrix3(
			0.49999997f, -0.86602545f, -1.277565f,
			0.86602545f, 0.49999997f, -19.729477f);

	/** Animation state: chest lean */
	private float chestLeanPrev;
	/**
	 * Each channel uses four fields: the value before the last advance, the current value, the
	 * target chosen in setState and the step applied per tick.
	 */
	private float chestLean;
	private float chestLeanTarget;
	private float chestLeanSpeed;
	/** Animation state: hip swing */
	private float hipSwingPrev;
	private float hipSwing;
	private float hipSwingTarget;
	private float hipSwingSpeed;
	/** Animation state: tail swing */
	private float tailSwingPrev;
	private float tailSwing;
	private float tailSwingTarget;
	private float tailSwingSpeed;
	/** Animation state: wing spread */
	private float wingSpreadPrev;
	private float wingSpread;
	private float wingSpreadTarget;
	private float wingSpreadSpeed;
	/** Animation state: cloak sway */
	private float cloakSwayPrev;
	private float cloakSway;
	private float cloakSwayTarget;
	private float cloakSwaySpeed;
	/** Lerped (partial-frame) values for chest lean */
	private float chestLeanLerp;
	/** Lerped (partial-frame) values for hip swing */
	private float hipSwingLerp;
	/** Lerped (partial-frame) values for tail swing */
	private float tailSwingLerp;
	/** Lerped (partial-frame) values for wing spread */
	private float wingSpreadLerp;
	/** Lerped (partial-frame) values for cloak sway */
	private float cloakSwayLerp;
	/** Charges visible flag */
	private boolean chargesVisible;

	/**
	 * Recomputed on every advance and in setState: true for tickCounter 60 to 63, which is 4 of
	 * every 64 ticks, or whenever the state is not IDLE.
	 */
	private boolean blinkActive;
	/**
	 * Changed only in setState; true for every state except IDLE.
	 */
	private boolean castActive;
	/**
	 * Only CAST_FORWARD gives this channel a nonzero target.
	 */
	private float armRollPrev;
	private float armRoll;
	private float armRollTarget;
	private float armRollSpeed;
	private float headTiltPrev;
	private float headTilt;
	private float headTiltTarget;
	private float headTiltSpeed;
	private float headNodPrev;
	private float headNod;
	private float headNodTarget;
	private float headNodSpeed;
	/**
	 * No state in setState sets a nonzero target here; its lerp value shifts the whole skeleton
	 * along Y in renderOrb.
	 */
	private float headYawPrev;
	private float headYaw;
	private float headYawTarget;
	private float headYawSpeed;
	/**
	 * Set to IDLE by the constructor; setState ignores a request for the state already held.
	 */
	private CastState state;
	/** Animation frames remaining */
	private int animFrames;
	/** Tick counter for blink timing */
	private int tickCounter;
	/** Tick mask: the counter wraps every 64 ticks */
	private int tickMask;
	/**
	 * Its value sets the aura's alpha and scale in drawAura.
	 */
	private Cycle pulseAnim;
	/**
	 * Its value sets the aura's two rotation angles in drawAura.
	 */
	private Cycle fadeAnim;

	/**
	 * Filled by lerpPose like the other Lerp fields and read only by renderOrb.
	 */
	private float armRollLerp;
	private float headTiltLerp;
	private float headNodLerp;
	private float headYawLerp;

	/**
	 * Has no effect when already IDLE, because setState skips an unchanged state.
	 */
	public void toIdle() {
		setState(CastState.IDLE);
	}

	public void setState(CastState newState) {
		// Without this guard, repeating a state would restart the six-tick run and recompute
		// speeds from positions already partly moved.
		if (state != newState) {
			state = newState;

			// Reset all targets to 0
			armRollTarget = 0;
			// Channels that the new state does not name return to 0 at the speed left from an
			// earlier state. Example: from rest, CAST_UP sets chestLeanSpeed to 10; a later IDLE
			// keeps that speed, so chestLean falls 40 to 0 in four ticks.
			headTiltTarget = 0;
			headNodTarget = 0;
			headYawTarget = 0;
			chestLeanTarget = 0;
			hipSwingTarget = 0;
			tailSwingTarget = 0;
			wingSpreadTarget = 0;
			cloakSwayTarget = 0;
			castActive = (newState != CastState.IDLE);
			// Set here too so the blink frame reacts at once to a state change, rather than
			// waiting for the next advance.
			blinkActive = (tickCounter > 59) || (newState != CastState.IDLE);
			// Animation duration: 6 frames
			animFrames = 6;

			if (newState == CastState.CAST_FORWARD) {
				// Cast forward
				armRollTarget = -15;
				headTiltTarget = 90;
				// Speed is a quarter of the distance still to go. From rest, armRoll moves 3.75 per
				// tick toward -15.
				armRollSpeed = Math.abs(armRollTarget - armRoll) * 0.25f;
				// Four steps of a quarter cover the whole gap, so from rest headTilt reaches 90 in
				// four ticks at 22.5 each, within the six-tick run.
				headTiltSpeed = Math.abs(headTiltTarget - headTilt) * 0.25f;
			} else if (newState == CastState.CAST_DOWN) {
				// Cast down
				headTiltTarget = 10;
				chestLeanTarget = -40;
				hipSwingTarget = -25;
				tailSwingTarget = -25;
				wingSpreadTarget = -8;
				cloakSwayTarget = -3;
				// CAST_DOWN leaves armRoll and headNod with target 0 and whatever speed they had
				// before.
				headTiltSpeed = Math.abs(headTiltTarget - headTilt) * 0.25f;
				chestLeanSpeed = Math.abs(chestLeanTarget - chestLean) * 0.25f;
				hipSwingSpeed = Math.abs(hipSwingTarget - hipSwing) * 0.25f;
				tailSwingSpeed = Math.abs(tailSwingTarget - tailSwing) * 0.25f;
				wingSpreadSpeed = Math.abs(wingSpreadTarget - wingSpread) * 0.25f;
				cloakSwaySpeed = Math.abs(cloakSwayTarget - cloakSway) * 0.25f;
			} else if (newState == CastState.CAST_UP) {
				// Cast up
				headTiltTarget = 180;
				headNodTarget = -50;
				chestLeanTarget = 40;
				hipSwingTarget = 45;
				tailSwingTarget = 25;
				wingSpreadTarget = 3;
				cloakSwayTarget = 9;
				headTiltSpeed = Math.abs(headTiltTarget - headTilt) * 0.25f;
				headNodSpeed = Math.abs(headNodTarget - headNod) * 0.25f;
				chestLeanSpeed = Math.abs(chestLeanTarget - chestLean) * 0.25f;
				hipSwingSpeed = Math.abs(hipSwingTarget - hipSwing) * 0.25f;
				tailSwingSpeed = Math.abs(tailSwingTarget - tailSwing) * 0.25f;
				wingSpreadSpeed = Math.abs(wingSpreadTarget - wingSpread) * 0.25f;
				cloakSwaySpeed = Math.abs(cloakSwayTarget - cloakSway) * 0.25f;
			}
		}
	}

	/**
	 * Per-frame animation tick: advances the cycles, the tick counter and
	 * moves every animation channel toward its target.
	 */
	@Override
	public void advance() {
		// Both cycles advance on every tick, even when animFrames is 0, so the aura keeps moving
		// while the pose holds still.
		pulseAnim.advance();
		fadeAnim.advance();
		// The mask wraps the counter from 63 back to 0.
		tickCounter = (tickCounter + 1) & tickMask;
		blinkActive = (tickCounter > 59) || (state != CastState.IDLE);
		// Prev values are saved before each move so renderOrb can interpolate between the last two
		// ticks.
		if (animFrames > 0) {
			armRollPrev = armRoll;
			armRoll = Mathf.moveTowards(armRoll, armRollTarget, armRollSpeed);
			headTiltPrev = headTilt;
			headTilt = Mathf.moveTowards(headTilt, headTiltTarget, headTiltSpeed);
			headNodPrev = headNod;
			headNod = Mathf.moveTowards(headNod, headNodTarget, headNodSpeed);
			headYawPrev = headYaw;
			headYaw = Mathf.moveTowards(headYaw, headYawTarget, headYawSpeed);
			chestLeanPrev = chestLean;
			chestLean = Mathf.moveTowards(chestLean, chestLeanTarget, chestLeanSpeed);
			hipSwingPrev = hipSwing;
			hipSwing = Mathf.moveTowards(hipSwing, hipSwingTarget, hipSwingSpeed);
			tailSwingPrev = tailSwing;
			tailSwing = Mathf.moveTowards(tailSwing, tailSwingTarget, tailSwingSpeed);
			wingSpreadPrev = wingSpread;
			wingSpread = Mathf.moveTowards(wingSpread, wingSpreadTarget, wingSpreadSpeed);
			cloakSwayPrev = cloakSway;
			cloakSway = Mathf.moveTowards(cloakSway, cloakSwayTarget, cloakSwaySpeed);
			// On the last animated tick, refresh the lerp fields while animFrames is still
			// positive. After the decrement lerpPose stops updating them, and renderOrb keeps
			// drawing those values.
			if (animFrames == 1) {
				lerpPose(0);
			}
			// Once this reaches 0 the whole block is skipped, so the Prev and current values both
			// freeze until the next state change.
			animFrames--;
		}
	}

	/**
	 * Interpolate all animation values for a partial-frame render.
	 */
	private void lerpPose(float partial) {
		if (animFrames > 0) {
			// partial 0.5 gives the midpoint; with armRollPrev -3.75 and armRoll -7.5 that is
			// -5.625.
			armRollLerp = Mathf.lerp(partial, armRollPrev, armRoll);
			headTiltLerp = Mathf.lerp(partial, headTiltPrev, headTilt);
			headNodLerp = Mathf.lerp(partial, headNodPrev, headNod);
			headYawLerp = Mathf.lerp(partial, headYawPrev, headYaw);
			chestLeanLerp = Mathf.lerp(partial, chestLeanPrev, chestLean);
			hipSwingLerp = Mathf.lerp(partial, hipSwingPrev, hipSwing);
			tailSwingLerp = Mathf.lerp(partial, tailSwingPrev, tailSwing);
			wingSpreadLerp = Mathf.lerp(partial, wingSpreadPrev, wingSpread);
			cloakSwayLerp = Mathf.lerp(partial, cloakSwayPrev, cloakSway);
		}
	}

	public IceBugSpellActor(GameContext game) {
		super(game, 0, -2, 0, game.getResourceManager().getObject("skeleton/icebug.poly"));
		// All thirteen images are assigned together, so spellFrame1 alone serves to test whether
		// they are loaded.
		if (spellFrame1 == null) {
			TileMapLoader res = game.getResourceManager();
			spellFrame10 = res.loadImage("spells/under/henrywisepsd_0010.png");
			spellFrame9 = res.loadImage("spells/under/henrywisepsd_0009.png");
			spellFrame8 = res.loadImage("spells/under/henrywisepsd_0008.png");
			spellFrame5 = res.loadImage("spells/under/henrywisepsd_0005.png");
			spellFrame4 = res.loadImage("spells/under/henrywisepsd_0004.png");
			spellFrame3 = res.loadImage("spells/under/henrywisepsd_0003.png");
			spellFrame2 = res.loadImage("spells/under/henrywisepsd_0002.png");
			spellFrame1 = res.loadImage("spells/under/henrywisepsd_0001.png");
			spellFrame0 = res.loadImage("spells/under/henrywisepsd_0000.png");
			spellFrame7 = res.loadImage("spells/under/henrywisepsd_0007.png");
			spellFrame6 = res.loadImage("spells/under/henrywisepsd_0006.png");
			starStaffEyeTexture = res.loadImage("spells/under/spell_remaining_star_staff_eye.png");
			wiseAuraTexture = res.loadImage("spells/under/spell_remaining_star_wise_aura.png");
		}

		state = CastState.IDLE;
		animFrames = 0;
		tickCounter = 0;
		// Gives a 64-tick blink cycle. See the range in advance.
		tickMask = 63;
		pulseAnim = new SineCycle(180, 0, 0.55f, orbitRadius);
		fadeAnim = new SawCycle(orbitRadius);
		// Never drops on death; starts at full health, at the origin.
		setDropsOnDeath(false);
		setHealth(100);
		setPosition(0, 0);
	}

	@Override
	public float getSpeed() {
		// Constant zero, whatever the cast state.
		return 0.0f;
	}

	@Override
	public void renderOrb(float partial) {
		// The pushes and pops below balance. This matrix is popped by the last popMatrix before
		// the WizardHero scratch matrix is pushed, leaving the stack as it was found.
		QuadBatch.pushMatrixCombined(rootPose);

		// lerp all interpolation values for current partial-frame
		lerpPose(partial);
		// Applied under rootPose, so it shifts every frame and all three pivot copies.
		QuadBatch.translateY(headYawLerp);

		QuadBatch.pushMatrix();
		QuadBatch.scaleXY(2.5f, 3.5f);
		QuadBatch.popMatrix();

		// A rotation after a push affects every deeper push: tailSwingLerp turns everything
		// through legRightPose, torsoPose and headBasePose, so hatPivot inherits the tailSwing,
		// chestLean and hipSwing rotations.
		QuadBatch.pushMatrixCombined(legLeftPose);
		QuadBatch.rotate(tailSwingLerp);
		QuadBatch.pushMatrixCombined(legRightPose);
		QuadBatch.rotate(chestLeanLerp);
		QuadBatch.pushMatrixCombined(torsoPose);
		QuadBatch.rotate(hipSwingLerp);
		QuadBatch.pushMatrixCombined(headBasePose);
		// Copies the batch's matrix at this depth of the chain into hatPivot. It is used again when
		// the hat frame is drawn below.
		QuadBatch.copyMatrixTo(hatPivot);
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();

		// The stack is back at legRightPose with chestLean applied, so spellFrame9 turns with
		// tailSwing and chestLean but not hipSwing.
		QuadBatch.pushMatrixCombined(neckPose);
		QuadBatch.pushMatrixCombined(headTiltPose);
		spellFrame9.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		// Back at legLeftPose, so spellFrame8 carries only the tailSwing rotation.
		QuadBatch.pushMatrixCombined(wingLeftPose);
		QuadBatch.pushMatrixCombined(wingRightPose);
		spellFrame8.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		// headTiltLerp reaches only the two pivots copied below, not any frame drawn in this pass;
		// headNodLerp adds to eyePivot alone.
		QuadBatch.pushMatrixCombined(tailPose);
		QuadBatch.rotate(headTiltLerp);
		QuadBatch.pushMatrixCombined(hipPose);
		QuadBatch.pushMatrixCombined(shoulderPose);
		QuadBatch.copyMatrixTo(staffPivot);
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(clawPose);
		QuadBatch.rotate(headNodLerp);
		QuadBatch.pushMatrixCombined(clawTiltPose);
		QuadBatch.copyMatrixTo(eyePivot);
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		// pawPose sits under legLeftPose, so armRollLerp and tailSwingLerp move spellFrame3, the
		// optional blink and cast frames, and spellFrame0.
		QuadBatch.pushMatrixCombined(pawPose);
		QuadBatch.rotate(armRollLerp);
		QuadBatch.pushMatrixCombined(tailTipPose);
		QuadBatch.pushMatrixCombined(staffPose);
		spellFrame3.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		// Drawn in 4 of every 64 idle ticks, or throughout any cast state.
		if (blinkActive) {
			QuadBatch.pushMatrixCombined(blinkPose);
			QuadBatch.pushMatrixCombined(blinkLidPose);
			spellFrame2.draw();
			QuadBatch.popMatrix();
			QuadBatch.popMatrix();
		}
		if (castActive) {
			QuadBatch.pushMatrixCombined(flashPose);
			QuadBatch.pushMatrixCombined(flashLidPose);
			spellFrame1.draw();
			QuadBatch.popMatrix();
			QuadBatch.popMatrix();
		}
		QuadBatch.pushMatrixCombined(browPose);
		QuadBatch.pushMatrixCombined(jawPose);
		spellFrame0.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		// These two pops close pawPose and legLeftPose and leave only rootPose, so the next two
		// frames move only with headYawLerp and their own slides.
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(beakPose);
		// Slides spellFrame7 along X, for example toward -8 in CAST_DOWN or toward 3 in CAST_UP.
		QuadBatch.translateX(wingSpreadLerp);
		QuadBatch.pushMatrixCombined(cheekPose);
		spellFrame7.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.pushMatrixCombined(wingTipPose);
		// Slides spellFrame6 along X, for example toward -3 in CAST_DOWN or toward 9 in CAST_UP.
		QuadBatch.translateX(cloakSwayLerp);
		QuadBatch.pushMatrixCombined(crestPose);
		spellFrame6.draw();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		QuadBatch.popMatrix();
		// The charge display uses WizardHero's scratch matrix, not the skeleton chain.
		QuadBatch.pushMatrixFrom(WizardHero.getScratchMatrix());
		if (chargesVisible) {
			WizardHero.frame11.draw();
			// With 0 no icon is drawn. With 1 one icon is drawn at (94, 9) after both
			// translations. With 2 or more a second icon also appears at (96, 23), so counts above
			// 2 still show two.
			int charges = game.getLevel().getLevelState().getSession().getShields();
			if (charges > 0) {
				float pulse = game.getLevel().getBattlefield().getFade(partial);
				// The fade value sets both size and alpha: 0 gives scale 0.5, and 1 gives 0.5 +
				// 0.909 = 1.409.
				float scale = 0.5f + pulse * 0.909f;
				QuadBatch.setColorRgba(1.0f, 1.0f, 1.0f, pulse);
				QuadBatch.pushMatrix();
				QuadBatch.translate(96.0f, 23.0f);
				// second charge icon
				if (charges > 1) {
					QuadBatch.pushMatrix();
					QuadBatch.scale(scale);
					starStaffEyeTexture.drawAligned(0, 0, 3);
					QuadBatch.popMatrix();
				}
				QuadBatch.translate(-2, -14);
				QuadBatch.pushMatrix();
				QuadBatch.scale(scale);
				starStaffEyeTexture.drawAligned(0, 0, 3);
				QuadBatch.popMatrix();
				QuadBatch.popMatrix();
				// Resets the tint so later draws are not faded by the pulse alpha.
				QuadBatch.setColor(Color.WHITE);
			}
		} else {
			WizardHero.frame12.draw();
		}
		QuadBatch.popMatrix();

		// These three draws depend on the pivot matrices copied by QuadBatch.copyMatrixTo earlier in
		// this call, so they must stay after the skeleton pass.
		QuadBatch.pushMatrixFrom(hatPivot);
		spellFrame10.draw();
		QuadBatch.popMatrix();

		QuadBatch.pushMatrixFrom(staffPivot);
		spellFrame5.draw();
		QuadBatch.popMatrix();

		QuadBatch.pushMatrixFrom(eyePivot);
		// The aura sits at (15, 12) in the eyePivot frame and is drawn before spellFrame4, so the
		// frame lies on top; partial is passed as the cycle phase.
		drawAura(15, 12, 1, partial);
		spellFrame4.draw();
		QuadBatch.popMatrix();
	}

	/** Set whether charge star icons are displayed. */
	public void setChargesVisible(boolean visible) {
		// Read on each renderOrb call: true draws frame11 and the charge icons, false draws only
		// frame12.
		chargesVisible = visible;
	}

	/**
	 * Draws the pulsing aura twice with opposite rotations at the given offset, then sets the
	 * colour back to white.
	 */
	public void drawAura(float tx, float ty, float size, float phase) {
		// The same cycle value sets alpha and scale. With size 1 the base factor is 1.1838, so
		// anim 0 gives scale 1.1838 and anim 1 gives about 2.0006.
		float anim = pulseAnim.valueAt(phase);
		QuadBatch.pushMatrix();
		QuadBatch.translate(tx, ty);
		QuadBatch.setColorRgba(1.0f, 1.0f, 1.0f, anim);
		QuadBatch.scale((1 + anim * 0.69f) * (size * 2 * 0.5919f));
		QuadBatch.rotate(-0.5f * fadeAnim.valueAt(phase));
		wiseAuraTexture.drawAligned(0, 0, 3);
		// Rotations accumulate, so with a fade value of 20 the first copy is turned by -10 and the
		// second by -10 + 30 = 20.
		QuadBatch.rotate(1.5f * fadeAnim.valueAt(phase));
		wiseAuraTexture.drawAligned(0, 0, 3);
		QuadBatch.popMatrix();
		// The colour is reset after the pop, so any draw that follows is untinted even though the
		// alpha was set inside the push.
		QuadBatch.setColor(Color.WHITE);
	}
}
