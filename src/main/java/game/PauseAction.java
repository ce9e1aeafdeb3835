package game;

import app.body.poly.TexturedPoly;

final class PauseAction extends SpriteButton {
	private Dialog menu;

	PauseAction(Dialog menu, GameContext game, TexturedPoly texture) {
		super(game, 120, texture);
		this.menu = menu;
	}

	/**
	 * Hides the menu this action was built with, on every update.
	 */
	@Override
	public final void update() {
		this.menu.hide();
	}
}
