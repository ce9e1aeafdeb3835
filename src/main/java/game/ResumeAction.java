package game;

import app.body.poly.TexturedPoly;

final class ResumeAction extends Widget {
	private Dialog menu;

	ResumeAction(Dialog menu, GameContext game, TexturedPoly texture) {
		this.menu = menu;
		super(game, 121, texture);
	}

	/**
	 * Closes the menu this action was built with, on every update.
	 */
	@Override
	public final void update() {
		this.menu.close();
	}
}
