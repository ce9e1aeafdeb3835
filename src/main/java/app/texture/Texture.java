/*
 * Wraps a GL texture handle with its pixel size and descriptor. dispose deletes the GL texture at
 * most once, guarded by the disposed flag, and drops any reloader; reloadIfNeeded runs a set
 * PackReloader once and then clears it. copyFrom lets one Texture object take over another's
 * handle and state in place.
 */
package app.texture;

import app.graphics.NativeBuffers;
import com.badlogic.gdx.Gdx;

import java.nio.IntBuffer;

/**
 * A texture represent an OpenGL texture.
 */
public final class Texture {
	/**
	 * Has our data been disposed?
	 */
	private boolean disposed;
	private PackReloader reloader;
	/**
	 * The Texture handle
	 */
	private int glHandle;

	private int width, height;

	/**
	 * The descriptor describing the content of the texture.
	 */
	private ImageDescriptor descriptor;

	/**
	 * Construct a new Texture wrapping the specified GL handle.
	 * 
	 * @param id
	 *            the opengl handle for this texture
	 * @param width
	 *            texture width in pixels
	 * @param height
	 *            texture height in pixels
	 * @param descriptor
	 *            an object describing this texture
	 */
	public Texture(int id, int width, int height, ImageDescriptor descriptor) {
		this.glHandle = id;
		this.width=width;
		this.height = height;
		this.descriptor = descriptor;
	}

	/**
	 * Gets the GL texture handle.
	 * 
	 * @return the texture GL handle
	 */
	public final int getGlHandle() {
		return this.glHandle;
	}

	/**
	 * Gets the height.
	 * 
	 * @return the height in pixels
	 */
	public final int getHeight() {
		return height;
	}

	/**
	 * Gets the width.
	 * 
	 * @return the width in pixels
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * Gets the descriptor for this texture.
	 * 
	 * @return the descriptor for our data
	 */
	public final ImageDescriptor getDescriptor() {
		return this.descriptor;
	}

	@Override
	public final String toString() {
		return "Texture " + this.glHandle + " " + this.width + "x" + this.height;
	}

	/**
	 * Dispose this texture.
	 */
	public final void dispose() {
		if (!this.disposed) {
			// glDeleteTextures takes a buffer, so the handle is written into a four-byte native
			// buffer at index 0.
			IntBuffer itex = NativeBuffers.allocateNativeBuffer(4).asIntBuffer();
			itex.put(0,glHandle);
			Gdx.gl10.glDeleteTextures(1,itex);
			this.reloader = null;
			this.disposed = true;
		}
	}

	/**
	 * Copies every field except reloader, so a reload pending on this object stays set; disposed
	 * is copied too, and when it is true dispose on this object will not delete the copied handle.
	 */
	protected final void copyFrom(Texture other) {
		this.disposed = other.disposed;
		this.glHandle = other.glHandle;
		this.width = other.width;
		this.height = other.height;
		this.descriptor = other.descriptor;
	}

	public final void setReloader(PackReloader reloader) {
		this.reloader = reloader;
	}

	/**
	 * Reload if there is a reloader specified
	 */
	public final void reloadIfNeeded() {
		// Clearing after the call makes each reloader run once; dispose also clears it, so a
		// reload pending at dispose is dropped.
		if (this.reloader != null) {
			this.reloader.reload();
			this.reloader = null;
		}
	}
}
