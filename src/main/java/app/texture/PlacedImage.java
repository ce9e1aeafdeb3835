/*
 * Pairs an Image with a Transform and draws it inside a pushed matrix, so the transform does not
 * affect later drawing. The copy constructor shares the image but copies the transform, while
 * setTransform keeps the given object, so later changes to it show up here. The no-argument form
 * leaves the image null, and it must be filled, as TransformedImageNode does, before draw.
 */
package app.texture;

import app.graphics.QuadBatch;
import app.graphics.Transform;

/**
 * A transformed image, translated, scaled, rotated etc.
 */
public final class PlacedImage {
	/**
	 * The image.
	 */
	Image image;

	/**
	 * The transformation.
	 */
	Transform transform;

	public PlacedImage() {
		this(null, new Transform());
	}

	public PlacedImage(PlacedImage img) {
		this(img.image, new Transform(img.transform));
	}

	private PlacedImage(Image image, Transform transform) {
		this.image = image;
		this.transform = transform;
	}

	/**
	 * Gets the image component.
	 * 
	 * @return the image
	 */
	public final Image getImage() {
		return this.image;
	}

	/**
	 * Sets the transformation to use.
	 * 
	 * @param t
	 *            the new transformation
	 */
	public final void setTransform(Transform t) {
		this.transform = t;
	}

	/**
	 * Gets the transform to use.
	 * 
	 * @return the transformation
	 */
	public final Transform getTransform() {
		return this.transform;
	}

	public final void draw() {
		QuadBatch.pushMatrix();
		QuadBatch.applyTransformation(this.transform);
		image.draw();
		QuadBatch.popMatrix();
	}
}
