/*
 * A Dialog with fixed texts: the constructor passes the title, world and selector to Dialog, then
 * sets its two lines.
 */
package game;

import app.body.SpatialWorld;

/**
 * The vault's notice that purchases cannot be made, shown instead of starting a purchase while
 * billing is not supported. Its one button closes it.
 */
/* package-private */ final class BillingDialog extends Dialog {

	BillingDialog(VaultScreen owner, GameContext game, String title, SpatialWorld world, TouchSelector touchSelector, GameContext gameContext) {
		super(game, title, world, touchSelector, false);
		setTexts("Purchases are not available", "Please try again later");
	}

}
