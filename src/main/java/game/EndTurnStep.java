package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class EndTurnStep extends OffsetImageItem {

	private StageClearedScreen owner; 
	private final GameContext game3;

	EndTurnStep(
			final StageClearedScreen owner, 
			final GameContext game, 
			final TexturedPoly tex, 
			final Image image, 
			final EaseCurve ec, 
			final EaseCurve ec2,
			final GameContext game3) {
		
		super(game, tex, image, 2, -3, ec, ec2);
		this.owner = owner;
		this.game3 = game3;
	}

	@Override
	public void update() {
		// Each update asks the screen manager to show stage select.
		this.game3.getScreenManager().showStageSelect();
	}
}
