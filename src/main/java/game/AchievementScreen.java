/*
 * Draws one achievement in a swinging frame over the playing screen, which it renders behind at
 * reduced brightness. show sets what to display and where finish leads, and layout places the
 * continue button whenever the letterbox clip bounds change. draw advances the world, the tick
 * counter and the curves, while update renders. Touches pass through the TouchSelector to the
 * button in the SpatialWorld.
 */
package game;

import app.body.SpatialWorld;
import app.body.TileMapLoader;
import app.font.BitmapFont;
import app.font.config.FontPresets;
import app.geometry.Bounds;
import app.geometry.FloatBounds;
import app.geometry.Mathf;
import app.graphics.Color;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.texture.Image;

/**
 * Shows one unlocked achievement over the dimmed stage, before the stage's result screen. Its
 * continue button dismisses the achievement and moves on to the next one or to the result.
 */
public final class AchievementScreen extends Scene {
	/**
	 * The dim and the frame's swing take six ticks, as on the stage complete screen.
	 */
	private static final int FADE_TICKS = Math.round(6.0F);
	private static final float FADE_RATE = 1.0F / FADE_TICKS;

	private GameContext game;
	private SpatialWorld world;
	private TouchSelector selector = new TouchSelector();
	private FloatBounds bounds;
	private int centerX;
	private int centerY;
	private Image frame;
	private BitmapFont header;
	private BitmapFont titleFont;
	private BitmapFont font;
	private boolean dimmed;
	private int elapsed;
	private String sound;
	private GameState next;
	private EaseCurve swing = new EaseCurve(FADE_TICKS, Math.round(9.0F), 1);
	private EaseCurve buttonX = new EaseCurve(6.0F, 25.199999F, 2);
	private EaseCurve buttonY = new EaseCurve(6.0F, 18.0F, 2);
	Achievement achievement;
	MenuButton closeButton;

	public AchievementScreen(GameContext game) {
		this.game = game;
		this.world = new SpatialWorld(800, 480);
		TileMapLoader resources = game.getResourceManager();
		this.frame = resources.loadImage("playing_overlay/stage_complete_frame.png");
		this.header = resources.loadFont(FontPresets.BLAMBOT_48_ACHIEVEMENT);
		this.titleFont = resources.loadFont(FontPresets.BLAMBOT_40_GOLD);
		this.font = resources.loadFont(FontPresets.BLAMBOT_26);
		this.closeButton = new AchievementContinueButton(this, game, resources.getObject("playing_overlay/button.poly"),
				resources.loadImage("playing_overlay/resume.png"), this.buttonX, this.buttonY, game);
	}

	public final void setDimmed(boolean dimmed) {
		this.dimmed = dimmed;
	}

	/**
	 * Sets the achievement to show, and the sound and state that finish hands to the screen
	 * manager once it is dismissed.
	 */
	public final void show(Achievement achievement, String sound, GameState next) {
		this.achievement = achievement;
		this.sound = sound;
		this.next = next;
	}

	/**
	 * Restarts the swing and the button curves, so the next achievement animates in.
	 */
	final void relayout() {
		this.elapsed = 0;
		this.swing.reset(0.0F, 1.0F);
		this.buttonX.reset(0.0F, 1.0F);
		this.buttonY.reset(0.0F, 1.0F);
	}

	/**
	 * Shows the next pending achievement, or plays the stage sound and goes to the result state.
	 */
	final void finish() {
		// Uses the sound and state saved by show; both are null if show was never called.
		this.game.getScreenManager().finishWithSound(this.sound, this.next);
	}

	/**
	 * Places the continue button at the bottom of the frame. Does nothing while the clip bounds
	 * are null.
	 */
	private void layout() {
		this.bounds = Letterbox.getClipBounds();
		if (this.bounds != null) {
			// The world is emptied and the button added again, so repeated layouts never leave a
			// second copy.
			this.world.clearAll();
			this.world.setBounds(new Bounds(this.bounds));
			this.centerX = Math.round(406.0F);
			// Example: clip bounds from Y 0 to 480 give centerY 240, and a frame half height of
			// 150 puts the button at 240 - 102 = 138.
			this.centerY = Math.round((this.bounds.minY + this.bounds.maxY) * 0.5F);
			this.closeButton.setPosition(this.centerX, this.centerY - (Math.round(this.frame.halfHeight) - 48));
			this.world.addEntity(this.closeButton);
			this.world.step();
			this.selector.bindScene(this.world);
		}
	}

	@Override
	public final void onHide() {
		super.onHide();
		this.selector.reset();
		// Clears touch tracking, restarts the curves and lays out again, so the next showing
		// starts from a fresh state.
		this.relayout();
		this.layout();
	}

	@Override
	public final void draw() {
		// Each call advances one tick: the world, elapsed and the three curves.
		this.world.step();
		this.elapsed += 1;
		this.swing.advance();
		this.buttonX.advance();
		this.buttonY.advance();
	}

	@Override
	public final void update(float delta) {
		// Compared by reference, so a new bounds object from Letterbox triggers a relayout.
		if (Letterbox.getClipBounds() != this.bounds) {
			this.layout();
		}
		// The stage behind stays at 0.25 brightness, or fades down to it when dimmed.
		float dim = 0.25F;
		if (this.dimmed) {
			// The fade fraction is (elapsed + delta) / 6, clamped to 0..1: elapsed 3 with delta 0
			// gives 0.5, and from elapsed 6 on it stays 1.
			dim = Mathf.lerp(Mathf.clamp((this.elapsed + delta) * FADE_RATE, 0.0F, 1.0F), 1.0F, 0.25F);
		}
		QuadBatch.pushColor(dim, dim, dim);
		// The playing screen is drawn with delta 0 under the pushed dim color, which popColor then
		// removes.
		this.game.getScreenManager().getPlayingScreen().update(0.0F);
		QuadBatch.popColor();

		// The frame swings in about a pivot 650 units below the clip bounds.
		QuadBatch.pushMatrix();
		float cy = this.bounds.minY - 650.0F;
		// Translating, rotating and translating back turns the frame about (centerX, minY - 650);
		// with bounds minY 0 the pivot is at y -650.
		QuadBatch.translate(this.centerX, cy);
		// A sample of 0 tilts the frame 67 degrees, and a sample of 1 leaves it upright.
		QuadBatch.rotate(67.0F * (1.0F - this.swing.sample(delta)));
		QuadBatch.translate(-this.centerX, -cy);
		QuadBatch.setColor(Color.WHITE);
		this.frame.drawAligned(this.centerX - 6, this.centerY, 3);
		this.world.render(delta);
		// The frame and button still draw while no achievement is set; only the texts are skipped.
		if (this.achievement != null) {
			QuadBatch.setColorRgba(1.0F, 0.9608F, 0.8627F, 1.0F);
			// Each font holds only the characters it needs: the header's spells "Achievement!".
			this.header.draw("Achievement!", this.centerX, this.centerY + (int) this.frame.halfHeight - 60, 17);
			// The title sits 46 above centerY, the description at centerY and the detail 32 below
			// it.
			this.titleFont.draw(this.achievement.getTitle(), this.centerX, this.centerY + 46, 17);
			this.font.draw(this.achievement.getDescription(), this.centerX, this.centerY, 17);
			this.font.draw(this.achievement.getDetail(), this.centerX, this.centerY - 32, 17);
		}
		QuadBatch.popMatrix();
	}

	@Override
	public final boolean isBlocking() {
		return true;
	}

	@Override
	public final void onPress(int x, int y, int pointer, int button) {
		this.selector.press(x, y);
	}

	@Override
	public final void onRelease(int x, int y, int pointer, int button) {
		this.selector.release(x, y);
	}

	@Override
	public final void onMove(int x, int y, int pointer) {
		this.selector.drag(x, y);
	}

}
