/*
 * Carries decoded RGBA bytes, four per pixel, with the width and height; getData returns the array
 * itself, which lets ImageDecoder write alpha into it in place.
 */
package app.texture;

/**
 * The pixel data from a decoded image.
 */
public final class RawImage {
	/** The descriptor for this image. */
	private ImageDescriptor descriptor = null;

	public RawImage(byte[] data, int width, int height) {
		super();
		this.data = data;
		this.width = width;
		this.height = height;
	}

	/**
	 * An array of RGBA mode pixels.
	 */
	private byte[] data;

	private int width;

	private int height;

	public byte[] getData() {
		return this.data;
	}

	@Override
	public String toString() {
		return "RawImage[" + (descriptor == null ? null : descriptor.getPath()) + "]";
	}
}
