package game;

import app.body.poly.TexturedPoly;

final class PauseAction extends Widget {
	private Dialog menu;

	PauseAction(Dialog menu, GameContext game, TexturedPoly texture) {
		this.menu = menu;
		super(game, 120, texture);
	}

	/**
	 * Hides the menu this action was built with, on every update.
	 */
	@Override
	public final void update() {
		this.menu.hide();
	}
}
