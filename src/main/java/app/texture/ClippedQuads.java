/*
 * Clips an Image's quads to a rectangle and keeps the result for repeated drawing. clipTo reads
 * the image's parallel arrays, where quad i owns vertices and texture coordinates 4i to 4i+3 and
 * texture i, and writes each visible quad as eight floats plus its texture into reusable arrays.
 * draw then walks only the first visibleCount entries, so clipTo must run before draw and again
 * whenever the clip or image changes.
 */
package app.texture;

import app.graphics.QuadBatch;
import app.geometry.FloatBounds;

/**
 * Represents the quads of an Image that are visible within a clipping rectangle, with their
 * texture coordinates adjusted to the clipped area.
 */
public final class ClippedQuads {
	/**
	 * Array of the textures that contain the image content.
	 */
	private Texture[] textures;

	/**
	 * Eight values per quad: clipped vertices followed by texture coordinates.
	 */
	private float[] vertices;

	/**
	 * Specify how many quads will actually be drawn. In the event the quad falls outside the clipping
	 * region we will draw nothing.
	 */
	private int visibleCount;

	/**
	 * Modify the destination rectangle and texture extremities to reflect the specified clipping
	 * rectangle.
	 * 
	 * @param clip
	 *            the clipping rectangle
	 * @param image
	 *            the unclipped image
	 */
	public final void clipTo(FloatBounds clip, Image image) {
		// The first pass only counts visible quads, so the output arrays can be sized before any
		// are written.
		this.visibleCount = 0;
		float[] texels = image.getTexCoords();
		float[] verts = image.getVertices();
		Texture[] tarr = image.getTextures();
		int base;
		for (int i = 0; i < tarr.length; ++i) {
			base = (i << 2);
			if (clip.intersects(verts[base], verts[base + 1], verts[base + 2], verts[base + 3])) {
				++this.visibleCount;
			}
		}

		// The arrays are reused and only ever grow; after a smaller clip they keep stale entries
		// past visibleCount, which draw does not read.
		if (this.textures == null || this.textures.length < this.visibleCount) {
			this.textures = new Texture[this.visibleCount];
			this.vertices = new float[this.visibleCount << 3];
		}

		// The count is reset so the second pass can use it as the next output slot.
		this.visibleCount = 0;
		for (int i = 0; i < tarr.length; ++i) {
			base = (i << 2);
			float x1 = verts[base];
			float y1 = verts[base + 1];
			float x2 = verts[base + 2];
			float y2 = verts[base + 3];
			if (clip.intersects(x1, y1, x2, y2)) {
				float cx1 = Math.max(x1, clip.minX);
				float cy1 = Math.max(y1, clip.minY);
				float cx2 = Math.min(x2, clip.maxX);
				float cy2 = Math.min(y2, clip.maxY);
				float au1 = texels[base];
				float av1 = texels[base + 1];
				float au2 = texels[base + 2];
				float av2 = texels[base + 3];
				// Texture units per unit of x, used to move u by the distance the edge moved.
				// Example: x 0 to 100 with u 0 to 1, clipped to minX 25, gives wd 0.01 and a new
				// u1 of 0.25.
				float wd = (au2 - au1) / (x2 - x1);
				float hd = (av2 - av1) / (y2 - y1);
				this.textures[this.visibleCount] = tarr[i];
				int out = (this.visibleCount << 3);
				this.vertices[out] = cx1;
				this.vertices[out + 1] = cy1;
				this.vertices[out + 2] = cx2;
				this.vertices[out + 3] = cy2;
				this.vertices[out + 4] = au1 + (cx1 - x1) * wd;
				this.vertices[out + 5] = av1 + (cy1 - y1) * hd;
				// The far edge is interpolated back from au2, so a maxX of 80 in the same example
				// gives 1 + (80 - 100) * 0.01 = 0.8.
				this.vertices[out + 6] = au2 + (cx2 - x2) * wd;
				this.vertices[out + 7] = av2 + (cy2 - y2) * hd;
				++this.visibleCount;
			}
		}
	}

	/**
	 * Draw this piece onto the screen.
	 */
	public final void draw() {
		int t;
		for (int i = 0; i < this.visibleCount; ++i) {
			// Each quad may sit on a different texture, so the texture is bound per quad.
			QuadBatch.bindTexture(this.textures[i]);
			t = i << 3;
			QuadBatch.drawQuad(vertices[t], vertices[t + 1], vertices[t + 2], vertices[t + 3],
					vertices[t + 4], vertices[t + 5], vertices[t + 6], vertices[t + 7]);
		}
	}
}
