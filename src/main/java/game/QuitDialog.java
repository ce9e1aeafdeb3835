package game;

import app.body.SpatialWorld;
import app.font.BitmapFont;
import app.font.config.FontPresets;

/**
 * Confirmation dialog for quitting the game.
 */
/* package-private */ final class QuitDialog extends Dialog {

	private TitleScreen2 owner;
	private final GameScreen gameScreen;
	private BitmapFont prompt;

	QuitDialog(TitleScreen2 owner, GameScreen game, String title, SpatialWorld world, TouchSelector touchSelector, GameScreen gameScreen) {
		super(game, title, world, touchSelector, true);
		this.owner = owner;
		this.gameScreen = gameScreen;
		this.prompt = gameScreen.getResourceManager().getFont(FontPresets.ARIAL_32);
	}

	@Override
	public final void hide() {
		// Hiding only flushes the renderer.
		GameScreen.flushRenderer();
	}

	@Override
	public final void drawText() {
		// The prompt is fixed text in the Arial 32 font.
		this.prompt.draw("Quit Bumbledore?", 0, 6, 3);
	}

}
