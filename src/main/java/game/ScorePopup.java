/*
 * A floating score text drawn with a DigitRenderer shared by all popups. The constructor keeps the
 * text inside the letterbox clip bounds by choosing an anchor point and an offset. render grows
 * the text over the first 9 ticks and shrinks it over the last 3. The popup stays active until its
 * age reaches the lifetime.
 */
package game;

import app.body.BaseBody;
import app.geometry.FloatBounds;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;

public final class ScorePopup extends BaseBody {

	private static final int FADE_FRAMES = 3;

	private static final float FADE_STEP = 1f / FADE_FRAMES;

	private static final int GROW_FRAMES = 9;

	private static final float GROW_STEP = 1f / GROW_FRAMES;

	private static DigitRenderer scoreFont;

	private String text;

	private int posX;

	private int posY;

	private int offsetX;

	private int offsetY;

	private float scale;

	private int lifetime;

	private int age;

	private float textWidth;

	private int depth;

	public ScorePopup(GameContext game, String text, float startScale,
			int timeToLive, int x, int y) {
		super();

		// The shared font is created by the first popup, using that popup's game, and is reused by
		// every later popup.
		if (scoreFont == null) {
			scoreFont = new DigitRenderer(game, "text_overlay/score_", -1);
		}

		this.lifetime = timeToLive;
		this.depth = ResourceIds.makeTileId(101, game.getSeed());
		this.text = text;
		this.scale = 0.71495986f * startScale;

		FloatBounds lb = Letterbox.getClipBounds();

		this.textWidth = scoreFont.measure(text);
		float textHeight = scoreFont.getHeight();

		// Half of the scaled size, used to test whether centred text would cross the clip bounds.
		float width = this.textWidth * this.scale * 0.5f;
		float height = textHeight * this.scale * 0.5f;

		// Overflowing on the left pins the anchor to the left edge with offset 0, so the text
		// starts there. Overflowing on the right pins it to the right edge with a full-width
		// offset, so the text ends there. Otherwise the offset of half the width centres the text.
		if (x - width < lb.minX) {
			x = Math.round(lb.minX);
		} else if (x + width > lb.maxX) {
			x = Math.round(lb.maxX);
			// Offsets use the unscaled size because they are applied after QuadBatch.scale in
			// render.
			this.offsetX = -Math.round(this.textWidth);
		} else {
			this.offsetX = -Math.round(this.textWidth * 0.5f);
		}

		if (y - height < lb.minY) {
			y = Math.round(lb.minY);
		} else if (y + height > lb.maxY) {
			y = Math.round(lb.maxY);
			this.offsetY = -Math.round(textHeight);
		} else {
			this.offsetY = -Math.round(textHeight * 0.5f);
		}

		this.posX = x;
		this.posY = y;
	}

	@Override
	public final void step() {
		this.age++;
	}

	@Override
	public final void render(float delta) {
		QuadBatch.pushMatrix();

		QuadBatch.translate(this.posX, this.posY);

		float currentScale = this.scale;

		float a = this.age + delta;

		// grow in over the first frames, shrink out over the last ones
		if (a < GROW_FRAMES) {
			// At age plus delta 4.5 the text is at half its scale; from 9 on it is at full scale.
			float scaleStep = a * GROW_STEP;
			currentScale *= scaleStep;
		}

		if (a > this.lifetime - FADE_FRAMES) {
			// With a lifetime of 30 the shrink starts after 27: at 28.5 the scale factor is 0.5,
			// and at 30 it is 0.
			float fadeScale = 1f - (a - (this.lifetime - FADE_FRAMES))
					* FADE_STEP;
			currentScale *= fadeScale;
		}

		QuadBatch.setColorRgba(1, 1, 1, 1);

		QuadBatch.scale(currentScale);

		QuadBatch.translate(this.offsetX, this.offsetY);

		scoreFont.draw(this.text);

		QuadBatch.popMatrix();
	}

	@Override
	public final boolean isActive() {
		// Inactive once age reaches lifetime, so a lifetime of 0 or less is inactive at once.
		return this.age < this.lifetime;
	}

	@Override
	public final int getDrawOrder() {
		return this.depth;
	}

}
