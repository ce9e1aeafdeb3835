/*
 * A sprite button on the stage-select screen that reads its owner's four panel curves to set its
 * scale. When activated, it asks the owner to refresh the arrows and swipe by -1, unless the
 * owner's dialog is open.
 */
package game;

import app.body.poly.TexturedPoly;
import app.graphics.Color;
import app.graphics.QuadBatch;

/**
 * Button of the stage-select screen, scaled by the screen's panel animation curves.
 */
/* package-private */ final class StageRightArrow extends SpriteButton {

	/**
	 * The owner supplies the panel curves, the dialog and the arrow and swipe methods this button
	 * uses.
	 */
	private StageListScreen owner;

	StageRightArrow(StageListScreen owner, GameContext game, TexturedPoly shape) {
		super(game, 0, shape);
		this.owner = owner;
	}

	@Override
	public final void drawIdle(float alpha) {
		// The push and pop keep the scale local to this sprite, so the rest of the batch keeps the
		// caller's matrix.
		QuadBatch.pushMatrix();
		// Each axis scales by the product of that side's bottom and top panel curves.
		QuadBatch.scaleXY(this.owner.leftAnimBottom.sample(alpha) * this.owner.leftAnimTop.sample(alpha),
				this.owner.rightAnimBottom.sample(alpha) * this.owner.rightAnimTop.sample(alpha));
		QuadBatch.setColor(Color.WHITE);
		this.getSprite().draw();
		QuadBatch.popMatrix();
	}

	@Override
	public final void drawHighlighted(float alpha) {
		QuadBatch.pushMatrix();
		// The highlighted look uses the same scale as the idle one, plus a second half-alpha white
		// pass drawn over the sprite.
		QuadBatch.scaleXY(this.owner.leftAnimBottom.sample(alpha) * this.owner.leftAnimTop.sample(alpha),
				this.owner.rightAnimBottom.sample(alpha) * this.owner.rightAnimTop.sample(alpha));
		QuadBatch.setColor(Color.WHITE);
		this.getSprite().draw();
		QuadBatch.setColorRgba(1.0f, 1.0f, 1.0f, 0.5f);
		this.getSprite().draw();
		QuadBatch.popMatrix();
	}

	@Override
	public final void update() {
		// Ignored while the owner's dialog is shown.
		if (!this.owner.dialog.isShown()) {
			// updateArrows runs before swipeBy(-1), so the arrows are refreshed first.
			this.owner.updateArrows();
			this.owner.swipeBy(-1);
		}
	}

}
