/*
 * Maps NEAREST and LINEAR to their GL values; ImageSet picks constants by declaration order.
 */
package app.texture;

/**
 * A texture filter.
 */
public enum TextureFilter {
	NEAREST(9728), LINEAR(9729); // GL_NEAREST, GL_LINEAR
	public final int glValue;

	private TextureFilter(int glValue) {
		this.glValue = glValue;
	}
}
