package game;

import app.geometry.Cycle;
import app.geometry.Mathf;
import app.geometry.SineCycle;
import app.geometry.Vector;
import app.graphics.Color;
import app.graphics.QuadBatch;
import app.texture.Image;

/**
 * Orbits the remaining spell charges around the caster, lets the player pick one of the
 * stage's spells and forwards touch input to the selected spell.
 */
public final class SpellCaster implements TouchListener {

	// ---------------------------------------------------------------
	// Timing constants
	// ---------------------------------------------------------------

	/** Countdown before the first spell charge is awarded (frames). */
	private static final int INITIAL_DELAY = Math.round(45f);

	/** Countdown between subsequent charge awards (frames). */
	private static final int SHORT_DELAY = Math.round(6f);

	/** Countdown after the last charge (frames; longer pause). */
	private static final int LONG_DELAY = Math.round(45f);

	/** Duration of the spell icon fade (frames). */
	private static final int FADE_TIME = Math.round(90f);

	// ---------------------------------------------------------------
	// Orbit animation constants
	// ---------------------------------------------------------------

	/** Frames over which the orbit spreads when adding/removing a spell. */
	private static final float ORBIT_FRAMES = 30f;

	/** Precomputed {@code 1 / ORBIT_FRAMES}, avoids a division per frame. */
	private static final float INV_ORBIT_FRAMES = 1f / ORBIT_FRAMES;

	// ---------------------------------------------------------------
	// Fizzle animation constants
	// ---------------------------------------------------------------

	/** Duration of the fizzle animation (frames). */
	private static final int FIZZLE_TIME = Math.round(15f);

	/** Precomputed {@code 1 / FIZZLE_TIME}. */
	private static final float INV_FIZZLE_TIME = 1f / FIZZLE_TIME;

	// ---------------------------------------------------------------
	// Shared constants
	// ---------------------------------------------------------------

	/** Screen centre of the spell-select panel. */
	public static final Vector CENTER = new Vector(140, 235);

	/** Number of guide-dot sprites drawn along the aiming path. */
	private static final int GUIDE_DOT_COUNT = Math.round(45f);

	/** Pure red. */
	private static final Color RED_TINT = new Color(1f, 0f, 0f);

	// ---------------------------------------------------------------
	// Orbit layout
	// ---------------------------------------------------------------

	private Image groundIcon;     // ground spell icon
	private float orbitAngle;     // current orbit start angle (degrees)
	private int chargeCount;      // number of currently orbiting charges
	private float currentStep;    // current orbit step (degrees)
	private float targetStep;     // target orbit step (degrees)
	private float stepSpeed;      // change of the orbit step per frame
	private int fizzleTimer;      // frames remaining in fizzle animation
	private int slotCount;        // number of spell slots in use
	Vector[] hiveVertices;

	// ---------------------------------------------------------------
	// Spell selection / activation
	// ---------------------------------------------------------------

	private SpringBody activeSpell;   // currently aimed spell (null = none)
	private boolean inputActive;      // true while spells may be aimed
	private boolean selecting;        // true while a spell may be picked
	private boolean finished;         // true when all charges have been handed out
	private int countdown;            // frames remaining until next charge awarded

	// ---------------------------------------------------------------
	// Rendering views
	// ---------------------------------------------------------------

	private WizardHero player;
	private IceBugSpellActor iceBug;
	private ZappySpell zappy;
	private BubbleRenderer bubbles;
	private boolean rendered;         // true once the spell icons have been drawn
	private int fadeFrame;            // frames into the icon fade
	private Image staffIcon;          // staff spell icon
	private Image skyIcon;            // sky spell icon

	private SpringBody[] slots = new SpringBody[3];
	private EaseCurve scaleXCurve = new EaseCurve(6f, 75.6f, 4);           // fade-in effect (width)
	private EaseCurve scaleYCurve = new EaseCurve(6f, 54.000004f, 4);      // fade-in effect (height)
	private Cycle fadeCycle = new SineCycle(-90f, 0f, 0.55f, 30f);         // charge ring fade
	private Cycle guideCycle = new SineCycle(-90f, 0f, 1f, 30f);           // spear guide pulse

	// Spell slots
	private SpringBody staffSlot = new StaffSlot(this, this);
	private SpringBody skySlot = new SkySlot(this, this);
	private SpringBody groundSlot = new GroundSlot(this, this);

	private GameContext game;
	private StageScreen stageScreen;
	Stage stage;

	private Image starImage;       // charge star
	private Image staffStarImage;  // charge star with the staff
	private Image spearGuide;      // spear - guide for directional spells
	private Image circleGuide;     // circle - guide for thrown spells

	// ---------------------------------------------------------------
	// Construction & setup
	// ---------------------------------------------------------------

	public SpellCaster(GameContext game, StageScreen stageScreen, Stage stage) {
		super();
		this.game = game;
		this.stageScreen = stageScreen;
		this.stage = stage;

		this.starImage = game.getResourceManager().loadImage("spells/under/spell_remaining_star.png");
		this.staffStarImage = game.getResourceManager().loadImage("spells/under/spell_remaining_star_staff.png");
		this.spearGuide = game.getResourceManager().loadImage("text_overlay/spell_guide_spear.png");
		this.circleGuide = game.getResourceManager().loadImage("text_overlay/spell_guide_circle.png");
	}

	/**
	 * Must run before start(), which ticks and changes the state of the views created here.
	 */
	public final void initialize() {
		this.hiveVertices = this.game.getResourceManager().getObject("hive.poly").getVertices();

		this.player = new WizardHero(this.game);
		this.player.getPosition().setXY(
				Math.round(CENTER.x - 47),
				Math.round(CENTER.y - 51));

		this.iceBug = new IceBugSpellActor(this.game);
		this.iceBug.getPosition().setXY(
				Math.round(CENTER.x - 47),
				Math.round(CENTER.y - 51));

		this.zappy = new ZappySpell(this.game);
		this.zappy.getPosition().setXY(140f, 345f);

		this.bubbles = new BubbleRenderer();
	}

	// ---------------------------------------------------------------
	// Spell budget (delegated to Stage)
	// ---------------------------------------------------------------

	private int countCharges() {
		// The ring shows at most 20 charges, however many the spell book holds.
		return Math.min(20, this.stage.getSession().getCharges());
	}

	// ---------------------------------------------------------------
	// Phase transitions
	// ---------------------------------------------------------------

	public final void start() {
		this.selecting = true;
		this.finished = false;
		this.countdown = INITIAL_DELAY;
		this.inputActive = true;

		this.setActiveSpell(null);

		this.player.setFacingLeft(this.stage.getSession().hasStaffOfSkulls());
		this.player.setState(CastState.IDLE);
		this.iceBug.setChargesVisible(this.stage.getSession().hasStaffOfSkulls());
		this.iceBug.setState(CastState.IDLE);
		this.zappy.setState(IdleState.IDLE);

		this.chargeCount = this.countCharges();
		// Charges split the full circle evenly, so 5 charges sit 72 degrees apart. With none the
		// step is 45, as in updateStep.
		this.currentStep = this.chargeCount == 0 ? 45f : 360f / this.chargeCount;
		this.targetStep = this.currentStep;

		this.fizzleTimer = 0;

		// Advances the three views ten frames so their idle animation is already under way when
		// first drawn.
		for (int i = 0; i < 10; i++) {
			this.player.advance();
			this.iceBug.advance();
			this.zappy.tick();
		}

		this.guideCycle.reset();
		this.scaleXCurve.reset(0f, 1f);
		this.scaleYCurve.reset(0f, 1f);
		this.fadeFrame = 0;
		this.rendered = false;

		this.staffIcon = this.game.getResourceManager().loadImage(this.stage.getStaffSpell().getIconPath());
		this.skyIcon = this.game.getResourceManager().loadImage(this.stage.getSkySpell().getIconPath());
		this.groundIcon = this.game.getResourceManager().loadImage(this.stage.getGroundSpell().getIconPath());

		this.fadeCycle.reset();
		this.orbitAngle = 0;

		/*
		 * Build the spell slot list. Order: staff, sky, ground.
		 */
		this.slotCount = 0;

		// Slots fill in staff, sky, ground order, at most one of each, so the three-element array
		// never overflows. In onPress the first slot that contains the touch wins, so this order
		// decides overlaps.
		if (this.stage.getStaffSpell() != SpellTypes.NONE) {
			this.slots[this.slotCount++] = this.staffSlot;
		}
		if (this.stage.getSkySpell() != SpellTypes.NONE) {
			this.slots[this.slotCount++] = this.skySlot;
		}
		if (this.stage.getGroundSpell() != SpellTypes.NONE) {
			this.slots[this.slotCount++] = this.groundSlot;
		}
	}

	// ---------------------------------------------------------------
	// Completion & reset
	// ---------------------------------------------------------------

	public final boolean completeStart() {
		// Acts only on the first call after start(); later calls return false until start() runs
		// again.
		if (this.selecting) {
			// The countdown has not moved while selecting, so with no charges left, finished is
			// set after 45 + 45 = 90 frames.
			if (this.stage.getSession().getCharges() == 0) {
				this.countdown += LONG_DELAY;
			}

			this.selecting = false;
			this.setActiveSpell(null);
			this.inputActive = false;
			// Setting the fade frame to its end stops the icon fade animation.
			this.fadeFrame = FADE_TIME;
			return true;
		}
		return false;
	}

	public final void hide() {
		this.inputActive = false;
		this.fadeFrame = FADE_TIME;
	}

	/**
	 * Casts the given spell through the spell book and starts its effect.
	 */
	protected final void drawSpellIcon(SpellType spellType, float startX, float startY, float targetX, float targetY) {
		this.fadeFrame = FADE_TIME;
		Caster caster = this.stage.getSession().onSpellCast(spellType);
		// Runs after onSpellCast so the ring recount sees the charges the cast leaves.
		this.updateStep();
		spellType.castEffect(this.game, caster, startX, startY, targetX, targetY);
	}

	// ---------------------------------------------------------------
	// Orbit management
	// ---------------------------------------------------------------

	private void updateStep() {
		this.chargeCount = this.countCharges();
		// With no charges the step is set at once to 45 with no easing; nothing is drawn outside a
		// fizzle because the dot count is 0.
		if (this.chargeCount == 0) {
			this.currentStep = this.targetStep = 45f;
		} else {
			this.targetStep = 360f / this.chargeCount;
			// Eases over 30 frames, but a growing step moves at most 0.5 degrees per frame. Going
			// from 4 to 3 charges, 90 to 120 degrees, gives 30 / 30 = 1, capped to 0.5, so it
			// takes 60 frames.
			this.stepSpeed = Math.min(0.5f, (this.targetStep - this.currentStep) * INV_ORBIT_FRAMES);
		}
	}

	private void cancelCurrentSpell() {
		if (this.activeSpell != null) {
			this.activeSpell.draw();
			this.setActiveSpell(null);
		}
	}

	private void setActiveSpell(SpringBody spell) {
		// Setting the same spell again does nothing, so the begin sound and cast state are not
		// replayed.
		if (this.activeSpell != spell) {
			this.activeSpell = spell;

			if (spell == null) {
				this.player.resetToIdle();
				this.iceBug.toIdle();
			} else {
				this.fadeFrame = FADE_TIME;

				if (spell == this.staffSlot) {
					this.player.setState(CastState.CAST_FORWARD);
					this.iceBug.setState(CastState.CAST_FORWARD);
					this.game.getEffects().playSoundAlias("spell_begin_staff.wav");
				} else if (spell == this.skySlot) {
					this.player.setState(CastState.CAST_UP);
					this.iceBug.setState(CastState.CAST_UP);
					this.game.getEffects().playSoundAlias("spell_begin_sky.wav");
				} else if (spell == this.groundSlot) {
					this.player.setState(CastState.CAST_DOWN);
					this.iceBug.setState(CastState.CAST_DOWN);
					this.game.getEffects().playSoundAlias("spell_begin_ground.wav");
				}
			}
		}
	}

	// ---------------------------------------------------------------
	// Rendering
	// ---------------------------------------------------------------

	public final float getFade(float alpha) {
		return this.fadeCycle.valueAt(alpha);
	}

	/**
	 * Draws the caster with the ring of remaining charges around it.
	 */
	public final void render(float alpha) {
		this.player.computeBodyMatrix(alpha);
		// This push is matched by the pop after the dot loop. Every draw in between is relative to
		// the caster's body.
		QuadBatch.pushMatrixFrom(WizardHero.getScratchMatrix());

		boolean showingStaff = this.stage.getSession().hasStaffOfSkulls();
		QuadBatch.translate(102, 12);
		if (showingStaff) {
			QuadBatch.translate(0, 5);
		}

		// Determine ring image, transparency, and size based on fizzle state
		Image ringImage = this.starImage;
		float angle;
		float radius;
		float scale;
		int dotCount;

		if (this.fizzleTimer > 0) {
			// Runs from 1 down to 0 over the fizzle: timer 15 with alpha 0 gives 1.0, and timer 1
			// with alpha 1 gives 0.
			float fizzleFade = (this.fizzleTimer - alpha) * INV_FIZZLE_TIME;
			angle = this.orbitAngle + -5f * alpha;
			// During a fizzle the ring spins four times as fast as normal.
			angle *= 4f;
			radius = 36f * fizzleFade;
			QuadBatch.setColorRgba(0f, 1f * fizzleFade, 1f * fizzleFade, 0.5f * fizzleFade);
			scale = 0.5f + 2.8f * fizzleFade;
			// A fizzle always draws 8 dots, whatever the charge count.
			dotCount = 8;
		} else {
			angle = this.orbitAngle + alpha * -5f;
			dotCount = this.chargeCount;
			float fadeFactor = this.getFade(alpha);
			radius = 21f + 9f * fadeFactor;
			if (showingStaff) {
				radius *= 1.13f;
				radius += 5f;
				ringImage = this.staffStarImage;
			}
			QuadBatch.setColorRgba(1f, 1f, 1f, fadeFactor);
			scale = 1f;
		}

		float centerY;
		float centerX;
		// Shifts each star by half its scaled size so its centre sits on the ring radius.
		centerX = radius - ringImage.halfWidth * scale;
		centerY = ringImage.halfHeight * -scale;

		// Compute current orbit step
		float step = this.currentStep;
		// Eases between update frames by the alpha fraction of one frame's speed without changing
		// the stored step.
		if (this.currentStep != this.targetStep) {
			step = Mathf.moveTowards(this.currentStep, this.targetStep, this.stepSpeed * alpha);
		}

		float stepCos = Mathf.cosDeg(step);
		float stepSin = Mathf.sinDeg(step);

		// Aura when no charges and no shields are left
		if (this.chargeCount == 0 && this.stage.getSession().isHenryTheWise() && this.stage.getSession().getShields() == 0) {
			// The aura shows only when charges and shields are both zero.
			float auraScale = this.stage.getSession().hasStaffOfSkulls() ? 1.55f : 1.45f;
			this.iceBug.drawAura(0, 0, auraScale, alpha);
		}

		// Draw orbiting dots
		QuadBatch.rotate(angle);
		// Each dot is drawn at the same local offset; the rotateCosSin call with the step's cosine and
		// sine moves the frame on between dots.
		for (int i = 0; i < dotCount; i++) {
			QuadBatch.pushMatrix();
			QuadBatch.translate(centerX, centerY);
			QuadBatch.scale(scale);
			ringImage.draw();
			QuadBatch.popMatrix();
			QuadBatch.rotateCosSin(stepCos, stepSin);
		}

		QuadBatch.popMatrix();
		QuadBatch.setColor(Color.WHITE);

		if (this.stage.getSession().isHenryTheWise()) {
			this.iceBug.render(alpha);
		} else {
			this.player.render(alpha);
		}

		if (this.stage.getSession().isZappyUnlocked()) {
			this.zappy.draw(alpha);
		}
	}

	/**
	 * Draws the spell icons and the active spell's targeting guides.
	 */
	public final void renderSpellDecorations(float alpha) {
		// Draw spell icons on the background
		if (this.isAnimating()) {
			float scaleX = this.scaleXCurve.sample(alpha);
			float scaleY = this.scaleYCurve.sample(alpha);
			// Maps progress 0.83333 to 1 onto opacity 1 to 0. With 90 frames that range covers
			// frames 75 to 90.
			float a = Mathf.remap((this.fadeFrame + alpha) / FADE_TIME, 0.83333f, 1f, 1f, 0f);
			// All four channels carry the same value.
			QuadBatch.setColorRgba(a, a, a, a);

			QuadBatch.pushMatrix();
			QuadBatch.translate((int) CENTER.x, (int) CENTER.y);
			QuadBatch.scaleXY(scaleX, scaleY);
			this.staffIcon.drawAligned(0, 0, 3);
			QuadBatch.popMatrix();

			QuadBatch.pushMatrix();
			QuadBatch.translate(400, (int) (460 - this.skyIcon.halfHeight));
			QuadBatch.scaleXY(scaleX, scaleY);
			this.skyIcon.drawAligned(0, 0, 3);
			QuadBatch.popMatrix();

			QuadBatch.pushMatrix();
			QuadBatch.translate(400, (int) (20 + this.groundIcon.halfHeight));
			QuadBatch.scaleXY(scaleX, scaleY);
			this.groundIcon.drawAligned(0, 0, 3);
			QuadBatch.popMatrix();
		}
		// Update advances the fade only once this flag is set, so the fade never runs ahead of the
		// first drawn frame.
		this.rendered = true;

		// Draw aiming guides if not in demo mode and a spell is active
		if (this.inputActive && !this.game.isDemoMode()) {
			if (this.activeSpell != null) {
				this.activeSpell.renderTo(this.game, alpha);
			}
		}
	}

	/**
	 * Draws a dotted arc along the falling path of a thrown spell.
	 */
	public final void drawCircleGuide(float x, float y, float angle, float power) {
		QuadBatch.setColorRgba(0.85f, 0.85f, 0.85f, 0.85f);
		QuadBatch.pushMatrix();
		QuadBatch.translate(x - this.circleGuide.halfWidth, y - this.circleGuide.halfHeight);
		float stepX = power * Mathf.cosDeg(angle);
		float stepY = power * Mathf.sinDeg(angle);
		for (int i = 0; i < GUIDE_DOT_COUNT; i++) {
			// Uses the same -0.48 per-tick gravity as IceSpear. Dot i sits where the shot would be
			// after i + 1 ticks.
			stepY += -0.48f;
			QuadBatch.translate(stepX, stepY);
			this.circleGuide.draw();
		}
		QuadBatch.popMatrix();
	}

	/**
	 * Draws the straight spear guide, stretched to the given length.
	 */
	public final void drawSpearGuide(float x, float y, float angle, float length, float alpha) {
		QuadBatch.setColorRgba(0.65f, 0.65f, 0.65f, this.guideCycle.valueAt(alpha) * 0.65f);
		QuadBatch.pushMatrix();
		QuadBatch.translate(x, y);
		QuadBatch.rotate(angle);
		QuadBatch.translateY(-this.spearGuide.halfHeight);
		// Stretches the sprite's width in proportion to the requested length.
		QuadBatch.scaleX(0.0019723866f * length);
		this.spearGuide.draw();
		QuadBatch.popMatrix();
	}

	public final boolean isDone() {
		return this.finished;
	}

	private boolean isAnimating() {
		return this.fadeFrame < FADE_TIME;
	}

	public final ZappySpell getZappySpell() {
		return this.zappy;
	}

	public final BubbleRenderer getBubbleRenderer() {
		return this.bubbles;
	}

	// ---------------------------------------------------------------
	// Update
	// ---------------------------------------------------------------

	public final void update() {
		// Advance all view animations
		if (this.stage.getSession().isHenryTheWise()) {
			this.iceBug.advance();
		}
		this.player.advance();
		this.zappy.tick();
		this.bubbles.update();

		// Drops the aimed spell once the spell panel is inactive and the other check also fails.
		if (!this.stageScreen.getSpellPanel().isPlaying() && !com.badlogic.gdx.Gdx.input.isTouched()) {
			this.cancelCurrentSpell();
		}

		this.guideCycle.advance();

		// Fade-in / fade-out animation
		if (this.rendered && this.isAnimating()) {
			// The appear sound plays only when a fade begins from frame 0, after start() or a tap
			// that hits no slot.
			if (this.fadeFrame == 0) {
				this.game.getEffects().playSoundAlias("ui_button_appear.wav");
			}
			this.fadeFrame++;
			this.scaleXCurve.advance();
			this.scaleYCurve.advance();
		}

		// Charge-award timer
		if (!this.selecting) {
			// Charges are handed out only after selection has ended.
			this.countdown--;
			if (this.countdown <= 0) {
				StageSession session = this.stage.getSession();
				int count = session.getCharges();
				if (count == 0) {
					this.finished = true;
				} else {
					// Position of the charge being handed out
					float angle = this.orbitAngle + 70f;
					// Places the newest charge on a 60-unit circle around CENTER, 70 degrees past
					// the orbit start. With orbit 0, 3 charges and a 120-degree step, 70 + 240 =
					// 310 degrees.
					angle += (count - 1) * this.currentStep;
					float px = CENTER.x + 60f * Mathf.cosDeg(angle);
					float py = CENTER.y + 60f * Mathf.sinDeg(angle);

					session.awardSpellBonus((int) px, (int) py);
					this.updateStep();
					// After the last charge comes a long pause, then the next expiry sees zero
					// charges and sets finished.
					if (count == 1) {
						this.countdown = LONG_DELAY;
					} else {
						this.countdown = SHORT_DELAY;
					}
				}
			}
		}

		this.fadeCycle.advance();

		// Orbit lerp
		if (this.currentStep != this.targetStep) {
			this.currentStep = Mathf.moveTowards(this.currentStep, this.targetStep, this.stepSpeed);
		}

		// Turns 5 degrees per frame and is never wrapped; render extrapolates with the same -5 per
		// frame.
		this.orbitAngle += -5f;

		if (this.fizzleTimer > 0) {
			this.fizzleTimer--;
		}

		// Loop sound effects
		if (this.activeSpell == this.staffSlot) {
			this.game.getEffects().addVoice("spell_begin_staff_loop.wav", 10000);
		} else if (this.activeSpell == this.skySlot) {
			this.game.getEffects().addVoice("spell_begin_sky_loop.wav", 10000);
		} else if (this.activeSpell == this.groundSlot) {
			this.game.getEffects().addVoice("spell_begin_ground_loop.wav", 10000);
		}
	}

	// ---------------------------------------------------------------
	// Input handling
	// ---------------------------------------------------------------

	@Override
	public final void onPress(int screenX, int screenY, int pointer, int button) {
		// Only button 0 is handled.
		if (button == 0) {
			this.stageScreen.getSpellPanel().recordTouch(1, screenX, screenY);

			if (this.selecting) {
				// Once the spell book is finished, a tap only plays the fizzle.
				if (this.stage.getSession().isFinished()) {
					this.fizzleTimer = FIZZLE_TIME;
					this.game.getEffects().playSoundAlias("spell_begin_fizzle.wav");
				} else {
					SpringBody selected = null;
					for (int i = 0; i < this.slotCount; i++) {
						if (this.slots[i].isInside(
								(float) screenX,
								(float) screenY)) {
							selected = this.slots[i];
							break;
						}
					}

					// A tap that misses every slot restarts the icon fade-in.
					if (selected == null) {
						this.scaleXCurve.reset(0f, 1f);
						this.scaleYCurve.reset(0f, 1f);
						this.fadeFrame = 0;
					}

					this.setActiveSpell(selected);
					if (this.activeSpell != null) {
						this.activeSpell.setTarget(screenX, screenY);
					}
				}
			}
		}
	}

	@Override
	public final void onRelease(int screenX, int screenY, int pointer, int button) {
		if (button == 0) {
			this.stageScreen.getSpellPanel().recordTouch(2, screenX, screenY);

			// Applies the release position before the spell is cleared.
			if (this.activeSpell != null) {
				this.activeSpell.update(screenX, screenY);
			}
			this.cancelCurrentSpell();
		}
	}

	@Override
	public final void onMove(int screenX, int screenY, int pointer) {
		// Drags are ignored and go unrecorded while no spell is aimed.
		if (this.activeSpell != null) {
			this.stageScreen.getSpellPanel().setPendingTouch(screenX, screenY);
			this.activeSpell.update(screenX, screenY);
		}
	}
}
