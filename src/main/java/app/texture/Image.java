/*
 * Maps an image's pixel rectangle onto one or more textures and draws it as textured quads. The
 * constructor, called by ImageCodec, records the name, offset and raw size; setTextures must then
 * run before any draw, since it fills the textures, vertices and texCoords arrays, with quad i
 * using entries 4i to 4i+3 as x1, y1, x2, y2 and u1, v1, u2, v2. Vertices are in the image's own
 * space starting at 0,0 and already scaled, so drawAligned and PlacedImage translate or transform
 * before drawing. ClippedQuads reads the same arrays through the getters.
 */
package app.texture;

import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.util.binary.BinaryConverter;

/**
 * An image is a section of one or more textures that may be rendered on screen. It is
 * represented by vertices and texture coordinates.
 */
public class Image {
	/**
	 * Logger for use in this class
	 */
	private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(Image.class);

	/**
	 * A placeholder image.
	 */
	public static final Image FACADE;

	static {
		// A 32x32 image with a null name, backed by one texture wrapping GL handle 0 at scale 1.
		FACADE = new Image(null, 0, 0, 32, 32);
		FACADE.setTextures(
				new Texture[] { new Texture(0, 32, 32, new ImageDescriptor("facade")) },
				1.0f);
	}

	public static final BinaryConverter CODEC = new ImageCodec();

	/**
	 * The unscaled dimensions of the image in pixels.
	 */
	private int rawWidth, rawHeight;

	private int offsetX;
	private int offsetY;
	private String name;

	private float width, height;
	/**
	 * The amount we are scaled by.
	 */
	private float scale;
	/**
	 * Public, but the constructor and setTextures keep them at half of width and height;
	 * drawAligned reads them to centre the image.
	 */
	public float halfWidth;
	public float halfHeight;

	/**
	 * Construct a new image.
	 * 
	 * @param name
	 *            image name
	 * @param x
	 *            x offset
	 * @param y
	 *            y offset
	 * @param w
	 *            width
	 * @param h
	 *            height
	 */
	protected Image(String name, int x, int y, int w, int h) {
		this.name = name;
		this.offsetX = x;
		this.offsetY = y;
		this.rawWidth = w;
		this.rawHeight = h;
		// Until setTextures runs, width and height equal the raw size and scale stays 0.
		this.width = rawWidth;
		this.height = rawHeight;
		halfWidth = width * 0.5f;
		halfHeight = height * 0.5f;
	}

	/**
	 * Draw this image to the screen.
	 */
	public final void draw() {
		for (int i = 0; i < this.textures.length; ++i) {
			int t = i * 4;
			float u1 = this.texCoords[t + 0];
			float v1 = this.texCoords[t + 1];
			float u2 = this.texCoords[t + 2];
			float v2 = this.texCoords[t + 3];
			float x1 = this.vertices[t + 0];
			float y1 = this.vertices[t + 1];
			float x2 = this.vertices[t + 2];
			float y2 = this.vertices[t + 3];
			QuadBatch.bindTexture(this.textures[i]);
			QuadBatch.drawQuad(x1, y1, x2, y2, u1, v1, u2, v2);
		}
	}

	/**
	 * Draw this image to the screen, but clip the x to the specified value (it is only adjusted
	 * right).
	 */
	public final void clipRight(float xClipped) {
		for (int i = 0; i < this.textures.length; ++i) {
			int t = i * 4;
			float x1 = this.vertices[t + 0];
			// A quad that starts right of the clip is skipped whole; one that starts left of it is
			// drawn, cut where it crosses.
			if (x1 > xClipped) {
				continue;
			}

			float y1 = this.vertices[t + 1];
			float x2 = this.vertices[t + 2];
			float y2 = this.vertices[t + 3];
			float u1 = this.texCoords[t + 0];
			float v1 = this.texCoords[t + 1];
			float u2 = this.texCoords[t + 2];
			float v2 = this.texCoords[t + 3];
			if (x2 > xClipped) {
				// u2 shrinks in proportion to the kept width. Example: x 0 to 100 with u 0 to 1
				// and xClipped 40 gives u2 0.4; y and v are left unchanged.
				u2 = u1 + (u2 - u1) * (xClipped - x1) / (x2 - x1);
				x2 = xClipped;
			}

			QuadBatch.bindTexture(this.textures[i]);
			QuadBatch.drawQuad(x1, y1, x2, y2, u1, v1, u2, v2);
		}
	}

	/**
	 * Render the image so that it will be clipped vertically to the range 0 to ymax. Will not
	 * render entirely clipped quads.
	 * 
	 * @param ymax
	 *            the maximum y value
	 */
	public final void clipVertical(float ymax) {
		for (int i = 0; i < this.textures.length; ++i) {
			int t = i * 4;
			float x1 = this.vertices[t + 0];
			float y1 = this.vertices[t + 1];
			float x2 = this.vertices[t + 2];
			float y2 = this.vertices[t + 3];
			// Quads lying entirely outside 0 to ymax are skipped.
			if (y1 > ymax || y2 < 0) {
				continue;
			}

			float u1 = this.texCoords[t + 0];
			float v1 = this.texCoords[t + 1];
			float u2 = this.texCoords[t + 2];
			float v2 = this.texCoords[t + 3];
			// The top cut runs first and updates v1 and y1, and the bottom cut's ratio then uses
			// those new values, so both stay proportional. Example: y -10 to 90, v 0 to 1, ymax
			// 50: v1 becomes 0.1 and y1 0, then v2 becomes 0.1 + 0.9 * 50 / 90 = 0.6 and y2 50.
			if (y1 < 0) {
				v1 = v1 + (v2 - v1) * (0 - y1) / (y2 - y1);
				y1 = 0;
			}

			if (y2 > ymax) {
				v2 = v1 + (v2 - v1) * (ymax - y1) / (y2 - y1);
				y2 = ymax;
			}

			QuadBatch.bindTexture(this.textures[i]);
			QuadBatch.drawQuad(x1, y1, x2, y2, u1, v1, u2, v2);
		}
	}

	/**
	 * Draw the image at the specified location, aligned by the given flags.
	 * 
	 * @param origin
	 *            alignment flags: 1 and 2 centre the image horizontally and vertically, 8 and 16
	 *            anchor it at its far x and y edge
	 */
	public final void drawAligned(int x, int y, int origin) {
		// x and y are ints, so subtracting the float half size truncates: x 100 with halfWidth
		// 16.5 becomes 83. Flag 1 wins over 8, and 2 over 16, when both are set.
		if ((origin & 1) != 0) {
			x -= halfWidth;
		} else if ((origin & 8) != 0) {
			x -= width;
		}

		if ((origin & 2) != 0) {
			y -= halfHeight;
		} else if ((origin & 0x10) != 0) {
			y -= height;
		}

		// The translation is pushed and popped around draw so it does not carry over to later
		// drawing.
		QuadBatch.pushMatrix();
		QuadBatch.translate(x, y);
		draw();
		QuadBatch.popMatrix();
	}

	/**
	 * Gets the name of this image.
	 * 
	 * @return the name of the image
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * Gets the width of this image.
	 * 
	 * @return the width in pixels
	 */
	public final float getWidth() {
		return width;
	}

	/**
	 * Gets the height of this image.
	 * 
	 * @return the height in pixels
	 */
	public final float getHeight() {
		return height;
	}

	/**
	 * Gets the scale factor for this image. An image of 64x64 scaled by 0.5 occupies 32x32 on
	 * screen.
	 * 
	 * @return a multiplicative scale for rendering
	 */
	public final float getScale() {
		return this.scale;
	}

	/**
	 * Gets the offset x.
	 * 
	 * @return the offset x
	 */
	public final int getOffsetX() {
		return offsetX;
	}

	/**
	 * Gets the offset y.
	 * 
	 * @return the offset y
	 */
	public final int getOffsetY() {
		return offsetY;
	}

	/**
	 * Meaningful only after setTextures; toString uses it to choose which detail to print.
	 */
	public final boolean isSingleTexture() {
		return this.textures.length == 1;
	}

	/**
	 * These return the arrays themselves, so changes made by a caller alter what draw renders.
	 */
	public final float[] getVertices() {
		return this.vertices;
	}

	public final float[] getTexCoords() {
		return this.texCoords;
	}

	/**
	 * Assigns the textures holding this image and computes its quads at the given scale.
	 */
	protected final void setTextures(Texture[] textures, float scale) {
		// Every texture passed becomes one tile of the image, laid out in rows: rx advances by
		// each texture's width and wraps to a new row of height h once it reaches rawWidth.
		// Example: rawWidth 300 with 256-wide textures puts the first at rx 0, the second at rx
		// 256 and the third at rx 0 one row down.
		this.textures = textures;
		this.scale = scale;
		this.width = this.rawWidth * scale;
		this.height = this.rawHeight * scale;
		this.halfWidth = this.width * 0.5f;
		this.halfHeight = this.height * 0.5f;
		// The arrays are replaced, not reused, so each call starts a fresh layout.
		this.vertices = new float[textures.length * 4];
		this.texCoords = new float[textures.length * 4];

		int rx = 0;
		int ry = 0;
		for (int i = 0; i < textures.length; ++i) {
			Texture tex = textures[i];
			int t = i * 4;
			int w = tex.getWidth();
			int h = tex.getHeight();
			int x = offsetX + rx;
			int y = offsetY + ry;
			// A tile is capped at the image size when its texture is larger than the image.
			int correctedWidth = Math.min(w, rawWidth);
			int correctedHeight = Math.min(h, rawHeight);
			// x - rx is just offsetX, so the first coordinate is offsetX / w: offsetX 16 in a
			// 256-wide texture gives 0.0625.
			this.texCoords[t + 0] = (x - rx) / (float) w; // delta to recover x and y offsets
			this.texCoords[t + 1] = (y - ry) / (float) h;
			this.texCoords[t + 2] = (x + correctedWidth - rx) / (float) w;
			this.texCoords[t + 3] = (y + correctedHeight - ry) / (float) h;

			// Applies when the image spans several textures and textures[0] uses a filter other
			// than NEAREST, or when Letterbox.isDirty() is true; with w 256 each u edge moves in
			// by about 0.002. The filter of the first texture decides for every tile.
			if (textures.length > 1 && !this.textures[0].getDescriptor().getFilter().equals(TextureFilter.NEAREST)) {
				// inset by half a texel
				this.texCoords[t + 0] += 0.5 / w;
				this.texCoords[t + 1] += 0.5 / h;
				this.texCoords[t + 2] -= 0.5 / w;
				this.texCoords[t + 3] -= 0.5 / h;
			}else if(Letterbox.isDirty()) {
				this.texCoords[t + 0] += 0.5 / w;
				this.texCoords[t + 1] += 0.5 / h;
				this.texCoords[t + 2] -= 0.5 / w;
				this.texCoords[t + 3] -= 0.5 / h;
			}

			// Vertices use the tile's position inside the image, so offsetX and offsetY affect
			// only the texture coordinates.
			this.vertices[t + 0] = rx * scale;
			this.vertices[t + 1] = ry * scale;
			this.vertices[t + 2] = (rx + correctedWidth) * scale;
			this.vertices[t + 3] = (ry + correctedHeight) * scale;
			rx += w;
			if (rx >= rawWidth) {
				rx = 0;
				ry += h;
			}
		}
	}

	/**
	 * The textures that hold this image.
	 */
	private Texture[] textures;

	/**
	 * Texture coordinates, four per texture.
	 */
	private float[] texCoords;

	/**
	 * Vertex coordinates, four per texture.
	 */
	private float[] vertices;

	/**
	 * Returns the array itself, shared with the ImageSet that supplied it.
	 */
	public final Texture[] getTextures() {
		return this.textures;
	}

	@Override
	public String toString() {
		String s = "Image[" + name + " size=" + width + "x" + height + " ";
		// A single texture shows the offset within it; several show the tile count instead.
		if (this.isSingleTexture()) {
			s += "offset=" + offsetX + "," + offsetY;
		} else {
			s += "textureCount=" + this.textures.length;
		}

		return s + "]";
	}
}
