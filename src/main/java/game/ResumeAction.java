package game;

import app.body.poly.TexturedPoly;

final class ResumeAction extends SpriteButton {
	private Dialog menu;

	ResumeAction(Dialog menu, GameContext game, TexturedPoly texture) {
		super(game, 121, texture);
		this.menu = menu;
	}

	/**
	 * Closes the menu this action was built with, on every update.
	 */
	@Override
	public final void update() {
		this.menu.close();
	}
}
