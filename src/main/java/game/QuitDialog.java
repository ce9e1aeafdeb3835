/*
 * Confirmation dialog for quitting. It draws its prompt with a font loaded once when the dialog is
 * constructed, and its yes handler exits the app through GameContext.
 */
package game;

import app.body.SpatialWorld;
import app.font.BitmapFont;
import app.font.config.FontPresets;

/**
 * Confirmation dialog for quitting the game.
 */
/* package-private */ final class QuitDialog extends Dialog {

	private TitleMenuScreen owner;
	private final GameContext gameScreen;
	private BitmapFont prompt;

	QuitDialog(TitleMenuScreen owner, GameContext game, String title, SpatialWorld world, TouchSelector touchSelector, GameContext gameScreen) {
		super(game, title, world, touchSelector, true);
		this.owner = owner;
		this.gameScreen = gameScreen;
		// Loading the font here keeps drawText to drawing alone.
		this.prompt = gameScreen.getResourceManager().loadFont(FontPresets.ARIAL_32);
	}

	@Override
	public final void onYes() {
		// Yes exits the app.
		GameContext.exitApp();
	}

	@Override
	public final void drawText() {
		this.prompt.draw("Quit Bumbledore?", 0, 6, 3);
	}

}
