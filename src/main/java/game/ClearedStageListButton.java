/*
 * Stage-cleared button whose update calls showStageSelect on the screen manager of the context
 * passed last. The game context passed second only reaches OffsetImageItem.
 */
package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class ClearedStageListButton extends OffsetImageItem {

	private StageClearedScreen owner; 
	private final GameContext context;

	ClearedStageListButton(
			final StageClearedScreen owner, 
			final GameContext game, 
			final TexturedPoly tex, 
			final Image image, 
			final EaseCurve offscreen, 
			final EaseCurve onscreen,
			final GameContext context) {
		
		// The same numbers 2 and -3 and curve order as the restart button.
		super(game, tex, image, 2, -3, offscreen, onscreen);
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void update() {
		// Each update asks the screen manager to show stage select.
		this.context.getScreenManager().showStageSelect();
	}
}
