/*
 * Shows the vault: a background image, three VaultItemButtons stacked around the centre, a back
 * button, a hint line and a BillingDialog, all held in a SpatialWorld laid out from the letterbox
 * clip bounds. draw advances the world, two pulse curves and the dialog. update draws, relaying
 * out first if the clip bounds object changed, and feeds the pulse samples both to
 * VaultItemButton.setOffset and to the scale of the hint text. Touches reach the buttons through a
 * TouchSelector that layout binds to the world. The screen also stores a return state and a
 * selected name that other code can get and set.
 */
package game;

import app.body.SpatialWorld;
import app.body.TileMapLoader;
import app.font.config.FontPresets;
import app.geometry.Bounds;
import app.geometry.FloatBounds;
import app.graphics.Color;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.texture.Image;

public final class VaultScreen extends Scene {

	private SpatialWorld world;
	private GameContext game;
	private Image background;
	private MenuButton zappyButton, staffButton, backButton, henryButton;
	private Dialog dialog;
	private FloatBounds bounds;
	private TouchSelector selector = new TouchSelector();
	/**
	 * This is null until setReturnState is called; this class only stores and returns it.
	 */
	private GameState returnState;
	/**
	 * These use the same curve arguments as the title screen's bobLeft and bobRight, so both
	 * screens pulse alike.
	 */
	private EaseCurve pulseX = new EaseCurve(6.0f, 25.199999f, 2);
	private EaseCurve pulseY = new EaseCurve(6.0f, 18.0f, 2);
	/**
	 * This holds "?" until setSelectedName replaces it.
	 */
	private String selectedName = "?";

	public VaultScreen(GameContext game) {
		this.game = game;
		world = new SpatialWorld(800, 480);
		TileMapLoader loader = game.getResourceManager();
		background = loader.loadImage("select_stage/background_jpeg.png");

		zappyButton = new VaultItemButton(game, 100, HeroPack.ZAPPY);
		staffButton = new VaultItemButton(game, 101, HeroPack.STAFF_OF_SKULLS);
		henryButton = new VaultItemButton(game, 102, HeroPack.HENRY_THE_WISE);
		backButton = new VaultBackButton(this, game, loader.getObject("vault/back.poly"));
		// The dialog shares the world and selector with the buttons, like the title screen's quit
		// prompt does.
		dialog = new BillingDialog(this, game, "dialog/dialog_background.png", world, selector, game);
	}

	@Override
	public final void onHide() {
		super.onHide();

		// Reset state
		selector.reset();
		// Pulses restart at 0 to 1, so the next showing begins from the start of the curve.
		pulseX.reset(0, 1.f);
		pulseY.reset(0, 1.f);
		setDialogVisible(false);
	}

	public final GameState getReturnState() {
		return returnState;
	}

	public final void setReturnState(GameState returnState) {
		this.returnState = returnState;
	}

	public final String getSelectedName() {
		return selectedName;
	}

	public final void setSelectedName(String selectedName) {
		this.selectedName = selectedName;
	}

	/**
	 * Clears the world before re-adding the buttons, so repeated layouts never add them twice.
	 * Null clip bounds skip layout entirely.
	 */
	public final void layoutButtons() {
		bounds = Letterbox.getClipBounds();
		if (bounds != null) {
			world.clearAll();
			world.setBounds(new Bounds(bounds));
			float cx = bounds.minX + 0.5f * bounds.width;
			float cy = bounds.minY + 0.5f * bounds.height;
			// The three items are stacked 140 units apart around the centre, all shifted by 2.
			zappyButton.setPosition(Math.round(cx), Math.round(cy) + 140 + 2);
			world.addEntity(zappyButton);

			staffButton.setPosition(Math.round(cx), Math.round(cy) + 2);
			world.addEntity(staffButton);

			henryButton.setPosition(Math.round(cx), Math.round(cy) - 140 + 2);
			world.addEntity(henryButton);

			// The back button sits on the left edge of the bounds, 20 in from minY.
			backButton.setPosition(Math.round(bounds.minX), Math.round(bounds.minY + 20));
			world.addEntity(backButton);

			dialog.setBounds(bounds);
			selector.bindScene(world);
		}
	}

	public final void setDialogVisible(boolean visible) {
		dialog.setShown(visible);
	}

	/**
	 * Advances the world, pulse curves and dialog by one step. Rendering happens in update(dt).
	 */
	@Override
	public final void draw() {
		world.step();
		pulseX.advance();
		pulseY.advance();
		dialog.advance();
	}

	@Override
	public final void update(float dt) {
		dialog.drawOverlay(dt);
		// setOffset is static, so a single sample pair sets the offset for all three item buttons
		// together.
		VaultItemButton.setOffset(pulseX.sample(dt), pulseY.sample(dt));

		// This is a reference comparison, so layout reruns whenever a different bounds object is
		// returned. It also runs on the first call, because the constructor never lays out.
		if (Letterbox.getClipBounds() != bounds) {
			layoutButtons();
		}

		// For example, bounds with minX 0 and width 800 and a background halfWidth of 400 give x
		// 0, which centres the image horizontally.
		int x = Math.round(TitleMenuScreen.centerX(bounds) - background.halfWidth);
		int y = Math.round(TitleMenuScreen.centerY(bounds, background) - background.halfHeight);
		// The background is drawn with blending off and blending is restored right after, so the
		// buttons and text still blend.
		QuadBatch.disableBlending();
		QuadBatch.setColor(Color.WHITE);
		QuadBatch.pushMatrix();
		{
			QuadBatch.translate(x, y);
			background.draw();
		}
		QuadBatch.popMatrix();
		QuadBatch.enableBlending();
		world.render(dt);

		QuadBatch.setColor(Color.WHITE);
		QuadBatch.pushMatrix();
		{
			// The hint is anchored to Henry's button, at 83 less than its y. With Henry at y 102,
			// the hint sits at y 19.
			QuadBatch.translate((int) (henryButton.getPosition().x), (int) henryButton.getPosition().y - 83);
			// The same pulse curves that set the item button offset also scale the hint text.
			QuadBatch.scaleXY(pulseX.sample(dt), pulseY.sample(dt));
			game.getResourceManager().loadFont(FontPresets.ARIAL_20)
					.draw("* Helper items can be turned off", 0, 0, 3);
		}
		QuadBatch.popMatrix();
		// The dialog is drawn last, so it covers the world and the hint.
		dialog.drawDialog(dt);
	}

	/**
	 * All touch input goes to the selector only.
	 */
	@Override
	public final void onPress(int x, int y, int index, int id) {
		// Only x and y are forwarded; index and id are ignored.
		selector.press(x, y);
	}

	@Override
	public final void onRelease(int x, int y, int index, int id) {
		selector.release(x, y);
	}

	@Override
	public final void onMove(int x, int y, int index) {
		selector.drag(x, y);
	}
}
