/*
 * Stage-cleared button that restarts the current stage by calling reloadStage on the screen
 * manager of the context passed last. The game context passed second only reaches OffsetImageItem,
 * together with the texture and image.
 */
package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class ClearedRestartButton extends OffsetImageItem {

	private StageClearedScreen owner; 
	private final GameContext context;

	ClearedRestartButton(
			final StageClearedScreen owner,
			final GameContext game,
			final TexturedPoly tex, 
			final Image image, 
			final EaseCurve offscreen, 
			final EaseCurve onscreen,
			final GameContext context) {
		
		// The two curves go to the superclass in offscreen, onscreen order, with the numbers 2 and
		// -3.
		super(game, tex, image, 2, -3, offscreen, onscreen);
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void update() {
		// Each update asks the screen manager to reload the stage.
		this.context.getScreenManager().reloadStage();
	}
}
