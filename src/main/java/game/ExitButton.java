/*
 * Title-screen sprite button whose update asks the owning TitleMenuScreen to start its animation.
 * Both draw methods scale the sprite by the owner's shared bobLeft and bobRight samples, so it
 * bobs in step with the other title buttons that read the same owner fields.
 */
package game;

import app.body.poly.TexturedPoly;
import app.graphics.Color;
import app.graphics.QuadBatch;

/**
 * Title screen button that opens the quit dialog.
 */
final class ExitButton extends SpriteButton {

	private TitleMenuScreen owner;
	private final GameContext gameScreen;

	ExitButton(TitleMenuScreen owner, GameContext game, TexturedPoly shape, GameContext gameScreen) {
		super(game, 100, shape);
		this.owner = owner;
		this.gameScreen = gameScreen;
	}

	@Override
	public final void update() {
		this.owner.startAnimation();
	}

	@Override
	public final void drawIdle(float alpha) {
		QuadBatch.setColor(Color.WHITE);
		QuadBatch.pushMatrix();
		// The push/pop pair keeps this bob scale from leaking into later draws.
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
		// A second pass with a translucent grey tint over the plain white sprite marks the
		// highlighted state.
		QuadBatch.setColorRgba(0.6f, 0.6f, 0.6f, 0.4f);
		this.getSprite().draw();
		QuadBatch.popMatrix();
	}

}
