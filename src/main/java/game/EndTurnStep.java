package game;

import app.body.poly.TexturedPoly;
import app.texture.Image;

final class EndTurnStep extends OffsetImageItem {

	private StageCompleteScreen2 owner; 
	private final GameScreen game3;

	EndTurnStep(
			final StageCompleteScreen2 owner, 
			final GameScreen game, 
			final TexturedPoly tex, 
			final Image image, 
			final EaseCurve ec, 
			final EaseCurve ec2,
			final GameScreen game3) {
		
		super(game, tex, image, 2, -3, ec, ec2);
		this.owner = owner;
		this.game3 = game3;
	}

	@Override
	public void update() {
		// Each update asks the screen manager to show the next screen.
		this.game3.getScreenManager().showNextScreen();
	}
}
