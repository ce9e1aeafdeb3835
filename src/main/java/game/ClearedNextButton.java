/*
 * Stage-cleared button that either holds the screen on the rate dialog or starts the next stage.
 * While the rate dialog says it should show, each update marks the owner's dialog as shown and
 * rewinds owner.frameCounter. Otherwise it calls StageClearedScreen.startNextStage with the owner.
 * The dialog check goes to game2, while the game argument only reaches the superclass.
 */
package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

/** While a prompt is due, shows the dialog and rewinds the frame counter;
 *  otherwise moves the owner on. */
final class ClearedNextButton extends OffsetImageItem {

	private StageClearedScreen owner; 
	private final GameContext game2;

	ClearedNextButton(
			final StageClearedScreen owner,
			final GameContext game,
			final TexturedPoly tex, 
			final Image image, 
			final EaseCurve ec, 
			final EaseCurve ec2, 
			final GameContext game2) {
		
		super(game, tex, image, 8, -3, ec, ec2);
		this.owner = owner;
		this.game2 = game2;
	}

	@Override
	public void update() {
		// While a prompt is due, each update resets the counter to -round(scale * 30), scale 2
		// giving -60, so it cannot advance past that; the owner moves on only once no prompt is
		// due.
		if ( this.game2.getRateDialog().shouldShowRateDialog() ) {
			owner.dialog.setShown(true);
			// rewind the frame counter
			owner.frameCounter = -Math.round(owner.scale * 30f);
		}
		else {
			StageClearedScreen.startNextStage(owner);
		}
	}
}
