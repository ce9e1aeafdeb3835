/*
 * Runs the title menu. layout places the art and four buttons in a SpatialWorld bounded by the
 * letterbox clip bounds, draw advances the world, the bob curves and the quit dialog one step, and
 * update renders them, relaying out first whenever the clip bounds object changes. Touch events go
 * to a TouchSelector that layout binds to the world, and the buttons scale themselves by reading
 * bobLeft and bobRight from this screen.
 */
package game;

import app.body.SpatialWorld;
import app.body.TileMapLoader;
import app.geometry.Bounds;
import app.geometry.FloatBounds;
import app.graphics.Letterbox;
import app.texture.Image;

/**
 * Title scene: the animated title art with the Play, Options and Exit buttons, the Vault button,
 * and the quit prompt that Exit and the back key open.
 */
public final class TitleMenuScreen extends Scene {

	private GameContext game;
	private SpatialWorld world;
	/**
	 * The QuitDialog shares this selector as well, so one selector handles touches for both the
	 * buttons and the dialog.
	 */
	private TouchSelector selector = new TouchSelector();
	private FloatBounds bounds;
	private TitleArt art;
	private MenuButton playButton;
	private MenuButton optionsButton;
	private MenuButton exitButton;
	private MenuButton vaultButton;
	private QuitDialog quitDialog;
	/**
	 * The pulse every title button scales by: bobLeft on x and bobRight on y.
	 */
	EaseCurve bobLeft = new EaseCurve(6.0F, 25.199999F, 2);
	EaseCurve bobRight = new EaseCurve(6.0F, 18.0F, 2);

	public TitleMenuScreen(GameContext game) {
		this.game = game;
		// This is the starting size only, because layout replaces the world's bounds with the clip
		// bounds.
		this.world = new SpatialWorld(800, 480);
		TileMapLoader resources = game.getResourceManager();
		this.art = new TitleArt(game);
		// Each button receives the same GameContext twice, once for its base class and once for
		// its own use.
		this.playButton = new PlayButton(this, game, resources.getObject("title/play.poly"), game);
		this.optionsButton = new OptionsButton(this, game, resources.getObject("title/options.poly"), game);
		this.exitButton = new ExitButton(this, game, resources.getObject("title/exit.poly"), game);
		this.vaultButton = new VaultButton(this, game, resources.getObject("title/vault.poly"), game);
		// The dialog is given the same world and selector that the title buttons use.
		this.quitDialog = new QuitDialog(this, game, "dialog/dialog_background.png", this.world, this.selector, game);
	}

	/**
	 * The horizontal middle of the bounds.
	 */
	public static float centerX(FloatBounds bounds) {
		return bounds.minX + 0.5f * bounds.width;
	}

	/**
	 * The vertical middle of the bounds, where a background image is centred.
	 */
	public static float centerY(FloatBounds bounds, Image image) {
		return bounds.minY + 0.5f * bounds.height;
	}

	/**
	 * Places the art in the middle of the clip bounds, the buttons in a row below it and the Vault
	 * button in the top right corner. Does nothing while the clip bounds are null.
	 */
	public final void layout() {
		this.bounds = Letterbox.getClipBounds();
		if (this.bounds != null) {
			// The world is cleared first so that a relayout re-adds the entities instead of
			// duplicating them.
			this.world.clearAll();
			this.world.setBounds(new Bounds(this.bounds));
			// For example, bounds with minX 0, width 800, minY 0 and height 480 give x 400, y 240,
			// Options at 200, Play at 400, Exit at 600 and a button row at y 60.
			int x = Math.round(centerX(this.bounds));
			int y = Math.round(centerY(this.bounds, null));
			this.art.setPosition(x, y);
			this.world.addEntity(this.art);
			int buttonY = Math.round(this.bounds.minY + 60.0f);
			this.optionsButton.setPosition(x - 200, buttonY);
			this.world.addEntity(this.optionsButton);
			this.playButton.setPosition(x, buttonY);
			this.world.addEntity(this.playButton);
			this.exitButton.setPosition(x + 200, buttonY);
			this.world.addEntity(this.exitButton);
			// Using the same bounds, the Vault button lands at x 700 and y 430, which is 50 inside
			// the far vertical edge.
			this.vaultButton.setPosition(x + 300, Math.round(this.bounds.minY + this.bounds.height - 50.0f));
			this.world.addEntity(this.vaultButton);
			this.quitDialog.setBounds(this.bounds);
			this.world.step();
			// The selector is bound only after every button has been added, so it sees the
			// complete world.
			this.selector.bindScene(this.world);
		}
	}

	/**
	 * True while the quit prompt is shown, so the back key is left to the system.
	 */
	public final boolean consumeBack() {
		return this.quitDialog.isShown();
	}

	/**
	 * Opens the quit prompt.
	 */
	public final void startAnimation() {
		this.quitDialog.setShown(true);
	}

	@Override
	public final void onHide() {
		super.onHide();
		this.selector.reset();
		// Resetting both bob curves to 0 and 1 makes the buttons start their pulse from the
		// beginning the next time the screen is shown.
		this.bobLeft.reset(0.0F, 1.0F);
		this.bobRight.reset(0.0F, 1.0F);
		this.quitDialog.setShown(false);
	}

	@Override
	public final void draw() {
		// Each call advances the state exactly one step, and update renders that state using
		// alpha.
		this.world.step();
		this.bobLeft.advance();
		this.bobRight.advance();
		this.quitDialog.advance();
	}

	@Override
	public final void update(float alpha) {
		// Compared by reference, so a new bounds object from Letterbox triggers a relayout.
		if (Letterbox.getClipBounds() != this.bounds) {
			this.layout();
		}
		// The drawing order is overlay, then world, then dialog, which puts the dialog over the
		// buttons.
		this.quitDialog.drawOverlay(alpha);
		this.world.render(alpha);
		this.quitDialog.drawDialog(alpha);
	}

	@Override
	public final void onPress(int x, int y, int pointer, int button) {
		// Only x and y are forwarded; pointer and button are ignored, just as they are in
		// onRelease and onMove.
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
