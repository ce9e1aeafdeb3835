/*
 * Shows a rating prompt over the stage-cleared screen, with a hand that fades and moves and star
 * images that switch from empty to full, all timed by the owner's frame counter. Either answer
 * records the choice through the rate dialog and then starts the owner's next stage.
 */
package game;

import app.body.SpatialWorld;
import app.body.poly.TexturedPoly;
import app.graphics.Color;
import app.graphics.QuadBatch;
import app.font.BitmapFont;
import app.font.config.FontPresets;
import app.texture.Image;
import app.geometry.Mathf;

final class ReviewPopup extends Dialog {

	private StageClearedScreen owner; 
	private final GameContext context;
	private BitmapFont font;
	private TexturedPoly handSprite;
	private Image emptyStars, fullStars;

	ReviewPopup(
			final StageClearedScreen owner,
			final GameContext game,
			final String message, 
			final SpatialWorld grid, 
			final TouchSelector targeter, 
			final GameContext context) {
		
		super(game, message, grid, targeter, true);
		this.owner = owner;
		this.context = context;
		this.font = this.context.getResourceManager().loadFont(FontPresets.ARIAL_32);
		this.handSprite = this.context.getResourceManager().getObject("share/review_hand.poly");
		this.emptyStars = this.context.getResourceManager().loadImage("share/review_stars_empty.png");
		this.fullStars = this.context.getResourceManager().loadImage("share/review_stars_full.png");
	}

	@Override
	public float getHeight() {
		return 0.1f;
	}

	@Override
	public int getCenterY() {
		// Offsets the base dialog's vertical centre by 70.
		return super.getCenterY() + 70;
	}

	@Override
	public void drawText() {
		final int y0 = 40;
		this.font.draw("Having fun?", 0, y0, 0x3);
		this.font.draw("Please rate us 5 stars!", 0, -10, 0x3);
	}

	@Override
	public void drawExtras(final float dt) {
		// Converts frames to the owner's time scale by dividing by 30, with dt interpolating
		// within the current frame; for example, frame 60 with dt 0.5 gives 2.0167.
		final float time = (owner.frameCounter + dt) / 30f;
		final float alpha;
		// Alpha rises from 0 to 1 between startTime and appearTime, holds at 1 until buttonTime,
		// then falls to 0 by endTime; each branch is reached only if these thresholds increase in
		// that order.
		if (time < owner.startTime) {
			alpha = 0f;
		}
		else if (time < owner.appearTime) {
			alpha = Mathf.remap(time, owner.startTime, owner.appearTime, 0f, 1f);
		}
		else if (time < owner.buttonTime) {
			alpha = 1f;
		}
		else if (time < owner.endTime) {
			alpha = Mathf.remap(time, owner.buttonTime, owner.endTime, 1f, 0f);
		}
		else {
			alpha = 0f;
		}

		final float fill;

		// Fill runs 0 to 1 between midTime and soundTimeA.
		if (time < owner.midTime) {
			fill = 0;
		}
		else if (time < owner.soundTimeA) {
			fill = Mathf.remap(time, owner.midTime, owner.soundTimeA, 0f, 1f);
		}
		else {
			fill = 1f;
		}
		
		// Squaring the fill eases the hand's path, so it starts slowly and speeds up toward its
		// end point.
		final float f2 = fill * fill;

		// draw the empty or the full stars
		float x, y;

		Image stars;
		// The stars switch to the full image at soundTimeB, independently of the fill.
		if (time < owner.soundTimeB) {
			stars = this.emptyStars;
		}
		else {
			stars = this.fullStars;
		}
		stars.drawAligned(-128, -230, 3);

		// draw the hand sprite, moving along the fill curve
		QuadBatch.setColorScaled(Color.WHITE, alpha);
		QuadBatch.pushMatrix();
		x = Mathf.lerp(f2, -130, -50);
		y = Mathf.lerp(f2, -120, -230);
		QuadBatch.translate(x, y);
		this.handSprite.getTexture().draw();
		QuadBatch.popMatrix();
	}

	@Override
	public void onYes() {
		super.onYes();
		// Both answers advance the owner after the dialog's own handling.
		this.context.getRateDialog().recordRateChoice(ClickState.CLICKED_YES);
		StageClearedScreen.startNextStage(owner);
	}

	@Override
	public void onNo() {
		super.onNo();
		this.context.getRateDialog().recordRateChoice(ClickState.CLICKED_NO);
		StageClearedScreen.startNextStage(owner);
	}
}
