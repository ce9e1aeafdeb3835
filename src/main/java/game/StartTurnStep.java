package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class StartTurnStep extends OffsetImageItem {

	private StageClearedScreen owner; 
	private final GameContext game4;

	StartTurnStep(
			final StageClearedScreen owner,
			final GameContext game,
			final TexturedPoly tex, 
			final Image image, 
			final EaseCurve ec, 
			final EaseCurve ec2,
			final GameContext game4) {
		
		super(game, tex, image, 2, -3, ec, ec2);
		this.owner = owner;
		this.game4 = game4;
	}

	@Override
	public void update() {
		// Each update asks the screen manager to reload the stage.
		this.game4.getScreenManager().reloadStage();
	}
}
