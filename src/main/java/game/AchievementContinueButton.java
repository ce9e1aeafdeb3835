/*
 * A button on the achievement screen whose update dismisses the shown achievement and then hands
 * control on through the screen's finish.
 */
package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

/**
 * Timed action that closes the achievement screen when it fires.
 */
final class AchievementContinueButton extends OffsetImageItem {

	private AchievementScreen parent;

	private final GameContext app;

	AchievementContinueButton(AchievementScreen screen, GameContext game,
			TexturedPoly activeTexture, Image activeImage, EaseCurve slideIn,
			EaseCurve slideOut, GameContext app) {
		super(game, activeTexture, activeImage, 8, -3, slideIn, slideOut);
		this.parent = screen;
		this.app = app;
	}

	@Override
	public final void update() {
		// The achievement is dismissed before the close button is re-enabled and the two screen
		// steps run.
		this.app.getAchievements().dismiss(this.parent.achievement);
		// closeButton is this button, so it re-enables itself; relayout then restarts the curves
		// before finish moves on.
		this.parent.closeButton.setEnabled(true);
		this.parent.relayout();
		this.parent.finish();
	}

}
