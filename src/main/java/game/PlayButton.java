/*
 * Title-screen sprite button whose update switches to the world-select screen through the game's
 * screen manager. Idle and highlighted drawing both scale the sprite by the owner's bobLeft and
 * bobRight samples, so it bobs with the other title buttons.
 */
package game;

import app.body.poly.TexturedPoly;
import app.graphics.Color;
import app.graphics.QuadBatch;

/**
 * Title screen button that switches to the play screen.
 */
final class PlayButton extends SpriteButton {

	private TitleMenuScreen owner;
	private final GameContext gameScreen;

	PlayButton(TitleMenuScreen owner, GameContext game, TexturedPoly shape, GameContext gameScreen) {
		super(game, 100, shape);
		this.owner = owner;
		this.gameScreen = gameScreen;
	}

	@Override
	public final void update() {
		this.gameScreen.getScreenManager().showWorldSelect();
	}

	@Override
	public final void drawIdle(float alpha) {
		QuadBatch.setColor(Color.WHITE);
		QuadBatch.pushMatrix();
		// The scale is sampled at the render alpha and stays inside the pushed matrix, so it
		// affects only this sprite.
		QuadBatch.scaleXY(this.owner.bobLeft.sample(alpha), this.owner.bobRight.sample(alpha));
		this.getSprite().draw();
		QuadBatch.popMatrix();
	}

	@Override
	public final void drawHighlighted(float alpha) {
		QuadBatch.setColor(Color.WHITE);
		QuadBatch.pushMatrix();
		QuadBatch.scaleXY(this.owner.bobLeft.sample(alpha), this.owner.bobRight.sample(alpha));
		this.getSprite().draw();
		// A translucent grey second draw over the white pass marks the highlight.
		QuadBatch.setColorRgba(0.6f, 0.6f, 0.6f, 0.4f);
		this.getSprite().draw();
		QuadBatch.popMatrix();
	}

}
