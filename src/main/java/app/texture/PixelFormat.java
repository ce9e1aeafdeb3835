/*
 * Holds the GL format and data type passed to glTexImage2D, where ImageSet passes glInternalFormat
 * as both the internal and the pixel format. Pack data selects constants by declaration order, so
 * reordering them changes how packs decode.
 */
package app.texture;

/**
 * A pixel format holds the GL format and type used to upload a texture.
 */
public enum PixelFormat {
	ALPHA8(6406, 5121, true), // GL_ALPHA, GL_UNSIGNED_BYTE
	RGB565(6407, 33635, false), // GL_RGB, GL_UNSIGNED_SHORT_5_6_5
	RGBA4(6408, 32819, true), // GL_RGBA, GL_UNSIGNED_SHORT_4_4_4_4
	RGBA8(6408, 5121, true); // GL_RGBA, GL_UNSIGNED_BYTE

	public final int glInternalFormat;
	public final int glType; //  internal format is presumed to be the same
	public final boolean compressed;
	/**
	 * Does this image type include an alpha channel?
	 */
	private boolean hasAlpha;

	private PixelFormat(int glInternalFormat, int glType, boolean hasAlpha) {
		this.glInternalFormat = glInternalFormat;
		this.glType = glType;
		this.compressed = false;
		this.hasAlpha = hasAlpha;
	}

}
