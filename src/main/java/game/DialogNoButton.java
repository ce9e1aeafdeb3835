/*
 * Dialog button that calls onNo on the Dialog it was built with on each update; SpriteButton
 * receives 121 and the texture.
 */
package game;

import app.body.poly.TexturedPoly;

final class DialogNoButton extends SpriteButton {
	private Dialog menu;

	DialogNoButton(Dialog menu, GameContext game, TexturedPoly texture) {
		super(game, 121, texture);
		this.menu = menu;
	}

	/**
	 * Closes the menu this action was built with, on every update.
	 */
	@Override
	public final void update() {
		this.menu.onNo();
	}
}
