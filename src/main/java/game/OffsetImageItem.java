/*
 * Draws a sprite button and then an image centred on it, moved by an extra pixel offset,
 * optionally scaled by two ease curves sampled with dt.
 */
package game;

import app.body.poly.TexturedPoly;
import app.graphics.QuadBatch;
import app.texture.Image;

public abstract class OffsetImageItem extends SpriteButton {
	private Image image;
	private int offsetX, offsetY;
	private EaseCurve fadeX, fadeY;

	public OffsetImageItem(GameContext game, TexturedPoly poly, Image image, int offsetX, int offsetY, EaseCurve x,
			EaseCurve y) {
		super(game, 0, poly);
		this.image = image;
		// For example, halfWidth 15.6 rounds to 16 and offsetX 4 gives -12.
		this.offsetX = -Math.round(image.halfWidth) + offsetX;
		this.offsetY = -Math.round(image.halfHeight) + offsetY;
		this.fadeX = x;
		this.fadeY = y;
	}

	@Override
	public final void draw(float dt) {
		// Only fadeX is checked, so fadeY must be set whenever fadeX is.
		if (fadeX != null) {
			QuadBatch.pushMatrix();
			QuadBatch.scaleXY(fadeX.sample(dt), fadeY.sample(dt));
		}
		super.draw(dt);
		QuadBatch.pushMatrix();
		QuadBatch.translate(offsetX, offsetY);
		image.draw();
		QuadBatch.popMatrix();
		if (fadeX != null) {
			QuadBatch.popMatrix();
		}
	}
}
