/*
 * Draws one stage-select button: a hex tile with up to three honeycomb markers for the earned
 * rating, or a lock, bonus bar or clock when the stage cannot be played yet. The constructor reads
 * the stage's rating and unlock time once and picks the images. render draws them under a matrix
 * translated by position plus velocity times alpha and scaled by the shared static scale. render
 * also records transforms and sets flags that make collectOverlaps report the padlock and status
 * renderables, so those extra overlays appear only after a first render. Selecting the button
 * starts the stage, or shows a hint for a locked bonus stage.
 */
package game;

import app.body.ContactListener;
import app.body.Renderable;
import app.body.TileMapLoader;
import app.body.poly.TexturedPoly;
import app.font.BitmapFont;
import app.font.config.FontPresets;
import app.geometry.Bounds;
import app.geometry.Vector;
import app.graphics.Color;
import app.graphics.Matrix3;
import app.graphics.QuadBatch;
import app.texture.Image;

public final class StageButton extends SpriteButton {
	/**
	 * Shared by all buttons and loaded by the first constructor call. The null check on
	 * honeycombEmptyImage guards the whole set.
	 */
	private static Image honeycombEmptyImage;
	private static Image honeycombFullImage;
	private static Image lockBigImage;
	private static Image bonusImage;

	private static Image unlockBarEmptyImage;
	private static Image unlockBarFullImage;

	private static Image clockImage;
	private static Image heroicShieldImage;

	/**
	 * Static, so setScale affects every button at once, including buttons already built.
	 */
	private static float scaleX = 1, scaleY = 1;
	/**
	 * Set by render and never cleared, so once a button has drawn in that state its overlay stays
	 * registered.
	 */
	private boolean showStatusIcons, showLockPadlock;
	/**
	 * Stays empty for non-bonus stages; bonus stages fill it with "count/required".
	 */
	String progressText = "";
	/**
	 * Captured from the batch matrix during render of a locked bonus stage.
	 */
	Matrix3 lockTransform = new Matrix3();
	private Renderable lockDrawer = new StageButtonLabel(this);
	Matrix3 statusTransform = new Matrix3();
	private Renderable statusDrawer = new CharLabelRenderer(this);

	private GroupIndex level;
	private StarRating state;
	private int stageIndex;
	String levelId;
	private TexturedPoly levelSprite;

	private Image hexImage;
	private Image starImageOne;
	private Image starImageTwo;
	private Image starImageThree;
	
	BitmapFont numberFontA;
	BitmapFont numberFontB;

	private boolean hasProgress;
	private float progressFraction;

	private boolean hasUnlockTime;

	public StageButton(GameContext context, GroupIndex level, TexturedPoly levelSprite, int progressCount, long unlockTime) {
		super(context, 0, levelSprite);

		TileMapLoader resources = context.getResourceManager();

		if (honeycombEmptyImage == null) {
			honeycombEmptyImage = resources.loadImage("select_stage/honeycomb_empty.png");
			honeycombFullImage = resources.loadImage("select_stage/honeycomb_full.png");
			unlockBarEmptyImage = resources.loadImage("select_stage/unlock_bar_empty.png");
			unlockBarFullImage = resources.loadImage("select_stage/unlock_bar_full.png");
			lockBigImage = resources.loadImage("select_stage/lock_big.png");
			bonusImage = resources.loadImage("select_stage/bonus.png");
			clockImage = resources.loadImage("select_stage/clock.png");
			heroicShieldImage = resources.loadImage("select_stage/heroic_shield.png");
		}

		this.level = level;
		this.state = context.getProgress().getStatus(level);
		// stageIndex is both the id returned by getDrawOrder and the base for the overlay contact
		// ids.
		this.stageIndex = ResourceIds.makeTileId(13, context.getSeed());
		this.levelId = String.valueOf(level.getStageNumber());
		this.levelSprite = levelSprite;
		this.hexImage = levelSprite.getTexture().getImage();
		this.starImageOne = honeycombEmptyImage;
		this.starImageTwo = honeycombEmptyImage;
		this.starImageThree = honeycombEmptyImage;
		this.numberFontA = resources.loadFont( FontPresets.ARIAL_32);
		this.numberFontB = resources.loadFont( FontPresets.TAHOMA_18);

		// Locked stages get the gray hex. UNBEATEN keeps all three markers empty, each higher
		// rating fills one more, and HEROIC fills all three like THREE_STAR.
		if (state == StarRating.LOCKED) {
			hexImage = resources.loadImage("select_stage/gray_hex.png");
		} else if (state != StarRating.UNBEATEN) {
			if (state == StarRating.ONE_STAR) {
				starImageOne = honeycombFullImage;
			} else if (state == StarRating.TWO_STAR) {
				starImageOne = honeycombFullImage;
				starImageTwo = honeycombFullImage;
			} else if (state == StarRating.THREE_STAR || state == StarRating.HEROIC) {
				starImageOne = honeycombFullImage;
				starImageTwo = honeycombFullImage;
				starImageThree = honeycombFullImage;
			}
		}


		// The bonus check runs after the rating, so a bonus stage always shows the blue hex, even
		// when locked.
		if (level.isBonus()) {
			hexImage = resources.loadImage("select_stage/blue_hex.png");
			hasProgress = true;
			progressFraction = 0f;
			
			int maxCount = level.getRequiredStars();
			if(progressCount > 0) {
				// interpolate the bar fill from the level's base fraction up to 0.9
				float fraction = level.getFraction();
				// With a zero count the bar stays empty. Otherwise the fill starts at the base
				// fraction for one item and rises by (0.9 - base) / (required - 2) per further
				// item. For example, base 0.1, required 6 and count 3 give 0.25 * 0.8 * 2 + 0.1 =
				// 0.5, and count 5 reaches 0.9.
				progressFraction = 1f / (maxCount - 2) * ((0.9f - fraction) * (progressCount - 1)) + fraction;
						
			}
			progressText = progressCount+"/"+maxCount;
		}

		// Only whether time remains is kept, so the clock choice is fixed for the life of this
		// button rather than rechecked each frame.
		hasUnlockTime = StageLock.getRemainingTime(level, unlockTime) > 0;
		
	}

	@Override
	public final void collectOverlaps(Bounds bounds, ContactListener listener) {
		// The button is reported under stageIndex, the padlock under 500 plus that, and the status
		// label under 1000 plus that.
		if (overlaps(bounds)) {
			listener.onContact(this, stageIndex);

			if (showLockPadlock) {
				listener.onContact(lockDrawer, 500 + stageIndex);
			}
			if (showStatusIcons) {
				listener.onContact(statusDrawer, 1000 + stageIndex);
			}
		}
	}

	public static void setScale(float scaleX, float scaleY) {
		StageButton.scaleX = scaleX;
		StageButton.scaleY = scaleY;
	}

	@Override
	public final void step() {
		super.step();
	}

	@Override
	public final void render(float alpha) {
		QuadBatch.pushMatrix();

		Vector p = getPosition();
		Vector v = getVelocity();
		// Interpolates between steps by adding velocity scaled by alpha to the position.
		QuadBatch.translate(p.x + v.x * alpha, p.y + v.y * alpha);
		QuadBatch.scaleXY(scaleX, scaleY);

		QuadBatch.setColor(Color.WHITE);

		QuadBatch.pushMatrix();
		// The hex uses the sprite texture's own transform, pushed and popped so it does not carry
		// into later draws.
		QuadBatch.applyTransformation(levelSprite.getTexture().getTransform());
		hexImage.draw();
		QuadBatch.popMatrix();
		
		if (isVisible()) {

			QuadBatch.setColorRgba(1f, 1f, 1f, 0f);
			QuadBatch.pushMatrix();
			levelSprite.getTexture().draw();
			QuadBatch.setColor(Color.WHITE);
			QuadBatch.popMatrix();
		}

		if (state == StarRating.LOCKED) {
			// hasProgress is set only for bonus stages, so a locked bonus stage shows the fill bar
			// and any other locked stage shows the big lock.
			if (hasProgress) {

				bonusImage.drawAligned(-28, 16, 36);

				int barX = (int) (1f - unlockBarEmptyImage.halfWidth);
				int barY = (int) (-3f - unlockBarEmptyImage.halfHeight);
				QuadBatch.pushMatrix();
				QuadBatch.translate(barX, barY);
				unlockBarEmptyImage.draw();
				QuadBatch.translate(1, 4);
				// Shows progress by clipping the full bar to progressFraction of its width, offset
				// by (1, 4) inside the empty bar.
				unlockBarFullImage.clipRight(unlockBarFullImage.getWidth() * progressFraction);
				QuadBatch.popMatrix();

				showLockPadlock = true;
				// Taken after the bar's pop, so the padlock label gets the button's translated and
				// scaled frame.
				QuadBatch.copyMatrixTo(lockTransform);

			} else {
				lockBigImage.drawAligned(2, -2, 36);
			}

		} else {
			// An unlocked stage still waiting on its timer shows only the clock, without rating
			// markers.
			if (hasUnlockTime) {
				clockImage.drawAligned(-30, -35, 36);

			} else {
				showStatusIcons = true;
				// Captured before the shield and markers are drawn, in the same button frame used
				// for the status label.
				QuadBatch.copyMatrixTo(statusTransform);
				if(state == StarRating.HEROIC) {
					heroicShieldImage.drawAligned(-23, -9, 36);
				}
			
				starImageOne.drawAligned(-48, -26, 36);
				starImageTwo.drawAligned(-18, -43, 36);
				starImageThree.drawAligned(12, -26, 36);
			}

		}

		QuadBatch.popMatrix();
	}

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	public final int getDrawOrder() {
		return stageIndex;
	}

	@Override
	public final int getLayer() {
		return Layer.HUD;
	}

	@Override
	public final int getCollisionMask() {
		return 0;
	}

	@Override
	public final void playSelectSound() {
		// Locked bonus stages use the normal select sound, because update shows a hint for them.
		if (state == StarRating.LOCKED && !level.isBonus()) {
			getGame().getEffects().playSoundAlias("ui_menu_disabled.wav");
		} else {
			getGame().getEffects().playSoundAlias("ui_menu_select.wav");
		}
	}

	@Override
	public final void update() {
		// Locked non-bonus stages do nothing when selected.
		if (state == StarRating.LOCKED) {

			if(level.isBonus()) {
				
				getGame().getScreenManager().getStageSelectScreen().showHoneycombHint(level);
			}
		} else {
			getGame().getScreenManager().startStage(level);

		}
	}

	
}
