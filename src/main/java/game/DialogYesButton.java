/*
 * Dialog button that calls onYes on the Dialog it was built with on each update; SpriteButton
 * receives 120 and the texture.
 */
package game;

import app.body.poly.TexturedPoly;

final class DialogYesButton extends SpriteButton {
	private Dialog menu;

	DialogYesButton(Dialog menu, GameContext game, TexturedPoly texture) {
		super(game, 120, texture);
		this.menu = menu;
	}

	/**
	 * Hides the menu this action was built with, on every update.
	 */
	@Override
	public final void update() {
		this.menu.onYes();
	}
}
