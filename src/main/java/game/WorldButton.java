/*
 * A kingdom's capsule button on the world select screen. Construction reads the unlock state and
 * the star text from the progress. Drawing records two transforms, basePose and badgePose, and
 * WorldButtonLabel, reported as a second overlap, reuses them to place the name and star count.
 * Locked worlds draw darkened, play the disabled sound and ignore presses, while unlocked ones
 * select their world through the screen manager. The preview scale is static and shared by every
 * button.
 */
package game;

import app.body.ContactListener;
import app.body.Renderable;
import app.body.poly.TexturedPoly;
import app.font.BitmapFont;
import app.font.config.FontPresets;
import app.geometry.Bounds;
import app.graphics.Color;
import app.graphics.Matrix3;
import app.graphics.QuadBatch;
import app.texture.Image;

/**
 * World-select capsule for one kingdom. Its name and star count are drawn by an overlay, which
 * reads the transforms this button records while drawing.
 */
public final class WorldButton extends SpriteButton {
	/**
	 * Shared by all capsules and applied in drawCapsule. Both stay 1 until setPreviewScale is
	 * called.
	 */
	private static float scaleX = 1, scaleY = 1;

	/**
	 * Filled by drawCapsule on each draw and read by the label, so the capsule must be drawn
	 * before its label in a frame or the label uses the previous frame's poses.
	 */
	Matrix3 basePose = new Matrix3();
	Matrix3 badgePose = new Matrix3();
	BitmapFont levelFont;
	Kingdom world;
	Image previewImage;
	boolean selectable;
	String progressText;
	private Renderable overlay = new WorldButtonLabel(this);

	public WorldButton(GameContext game, Kingdom world, TexturedPoly capsule) {
		super(game, 0, capsule);
		this.world = world;
		this.previewImage = capsule.getTexture().getImage();
		this.levelFont = game.getResourceManager().loadFont(FontPresets.ARIAL_32);
		StageManager progress = game.getProgress();
		// Read once at construction; the world select screen builds new buttons on every entry.
		this.selectable = progress.worldStatus(world) == UnlockState.UNLOCKED;
		// For example, 12 stars out of 20 stages gives "12/20".
		this.progressText = progress.starsInWorld(world) + "/" + progress.stageCount(world);
	}

	/**
	 * Static, so the scale applies to every capsule.
	 */
	public static void setPreviewScale(float scaleX, float scaleY) {
		WorldButton.scaleX = scaleX;
		WorldButton.scaleY = scaleY;
	}

	/**
	 * Reports the overlay after the capsule, so the texts are drawn over it.
	 */
	@Override
	public final void collectOverlaps(Bounds bounds, ContactListener listener) {
		if (overlaps(bounds)) {
			listener.onContact(this, getDrawOrder());
			listener.onContact(overlay, getDrawOrder() + 1);
		}
	}

	@Override
	public final void drawIdle(float alpha) {
		drawCapsule(false);
	}

	@Override
	public final void drawHighlighted(float alpha) {
		drawCapsule(true);
	}

	/**
	 * A world that cannot be selected is drawn darkened. The badge pose sits below the capsule.
	 */
	private void drawCapsule(boolean highlighted) {
		QuadBatch.pushMatrix();
		QuadBatch.scaleXY(scaleX, scaleY);
		QuadBatch.copyMatrixTo(basePose);
		if (selectable) {
			QuadBatch.setColor(Color.WHITE);
		} else {
			QuadBatch.setColorRgba(0.5f, 0.5f, 0.5f, 1.0f);
		}
		this.getSprite().draw();
		if (highlighted) {
			QuadBatch.setColorRgba(1.0f, 1.0f, 1.0f, 0.5f);
			this.getSprite().draw();
		}
		QuadBatch.setColor(Color.WHITE);
		// The offset is applied after the preview scale, so the badge position grows or shrinks
		// with that scale.
		QuadBatch.translate(-20.0f, -previewImage.halfHeight - 36.0f);
		QuadBatch.copyMatrixTo(badgePose);
		QuadBatch.popMatrix();
	}

	@Override
	public final void playSelectSound() {
		if (selectable) {
			super.playSelectSound();
		} else {
			getGame().getEffects().playSoundAlias("ui_menu_disabled.wav");
		}
	}

	@Override
	public final void update() {
		if (selectable) {
			getGame().getScreenManager().selectWorld(world);
		}
	}
}
