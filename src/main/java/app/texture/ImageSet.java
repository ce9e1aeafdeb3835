/*
 * Builds the images and GL textures of a pack from one byte array. load reads, from a single
 * stream, a list of Image records and then a texture header and each texture's size and encoded
 * pixels, uploading each texture as it goes. Every image then receives the pack's whole texture
 * array and the scale. The set keeps the images in a TreeMap keyed by name, so iteration follows
 * name order and a later image with a repeated name replaces an earlier one.
 */
package app.texture;

import app.graphics.NativeBuffers;
import app.graphics.QuadBatch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import app.util.binary.BinaryReader;
import app.util.binary.ListCodec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A set of images and the textures holding them, loaded from a pack.
 */
public class ImageSet {
	/**
	 * The logger instance
	 */
	private final static com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(ImageSet.class);

	/**
	 * Pixel formats by their index in the pack data.
	 */
	private static final PixelFormat[] PIXEL_FORMATS = PixelFormat.values();

	/**
	 * Wrap modes by their index in the pack data.
	 */
	private static final TextureWrap[] WRAP_MODES = TextureWrap.values();

	/**
	 * Texture filters by their index in the pack data.
	 */
	private static final TextureFilter[] FILTERS = TextureFilter.values();
	/**
	 * Map of image names to images.
	 */
	private Map images = new TreeMap();

	/**
	 * Array of textures for this pack.
	 */
	private Texture[] textures;

	private ImageSet(List images, Texture[] textures) {
		for (Iterator i = images.iterator(); i.hasNext();) {
			Image img = (Image) i.next();
			this.images.put(img.getName(), img);
		}

		this.textures = textures;
	}

	public final Texture[] getTextures() {
		return textures;
	}

	/**
	 * Returns the map's live values view rather than a snapshot.
	 */
	public final Collection getImages() {
		return this.images.values();
	}

	public final Image getImage(String name) {
		return (Image) this.images.get(name);
	}

	/**
	 * Produces the pack's descriptor path, for example {a,b} for images a and b: the trailing
	 * comma is cut before the brace is added. With no images the opening brace itself is cut,
	 * leaving just }.
	 */
	private static String joinNames(List cachedImages) {
		StringBuilder sb = new StringBuilder("{");
		for (Iterator i = cachedImages.iterator(); i.hasNext();) {
			Image img = (Image) i.next();
			sb.append(img.getName()).append(",");
		}

		sb.setLength(sb.length() - 1);
		return sb.append("}").toString();
	}

	public static ImageSet load(byte[] data, float scale) throws IOException {
		DataInputStream st = new DataInputStream(new ByteArrayInputStream(data));
		ListCodec codec = new ListCodec(Image.CODEC);
		List cachedImages = codec.read(new BinaryReader(st));
		// Texture data follows the image list in the same stream, so the list must be read first.
		Texture[] textures = readTextures(joinNames(cachedImages), data, st);
		for (Iterator i = cachedImages.iterator(); i.hasNext();) {
			Image img = (Image) i.next();
			// Each image gets every texture of the pack and lays them out as its own tiles.
			img.setTextures(textures, scale);
		}

		return new ImageSet(cachedImages, textures);
	}

	/**
	 * Read numerous textures, uploading each of them.
	 * 
	 * @return the textures in this pack
	 * @throws IOException if the texture data cannot be read
	 */
	private static Texture[] readTextures(String name, byte[] data, DataInputStream st)
			throws IOException {
		// The header is five ints: texture format id, pixel format index, wrap index, filter index
		// and texture count.
		int format = st.readInt();
		TextureFormat tfm = (TextureFormat) TextureFormat.byId.get(format);
		int pfmI = st.readInt();
		// The indices map to constants by declaration order, so reordering PixelFormat,
		// TextureWrap or TextureFilter changes how existing packs decode; an index past the end
		// throws ArrayIndexOutOfBoundsException.
		PixelFormat pfm = PIXEL_FORMATS[pfmI];
		int wrap = st.readInt();
		TextureWrap wrp = WRAP_MODES[wrap];
		int filteri = st.readInt();
		TextureFilter flt = FILTERS[filteri];
		ImageDescriptor descriptor = new ImageDescriptor(name, wrp, flt, pfm);
		int textureCount = st.readInt();
		Texture[] textures = new Texture[textureCount];
		for (int i = 0; i < textureCount; ++i) {
			int w = st.readInt();
			int h = st.readInt();

			PixelFormat realPfm;
			// A compressed format falls back to RGBA8 for textures under 4 pixels on a side, and
			// for small textures in a pack whose name starts with the given prefix.
			if (pfm.compressed && (w < 4 || h < 4)) {
				realPfm = PixelFormat.RGBA8;
			} else {
				realPfm = pfm;
			}

			if (realPfm.compressed && w < 512 && h < 512 && name.startsWith("{images/altitude_ui_images")) {
				realPfm = PixelFormat.RGBA8;
			}

			// Whatever the checks above chose, a compressed format is uploaded as RGBA8.
			if (realPfm.compressed) {
				realPfm = PixelFormat.RGBA8;
			}

			ImageDescriptor textureDescriptor;
			// A per-texture descriptor is made only when the format changed, so unchanged textures
			// share the pack descriptor.
			if (realPfm != pfm) {
				textureDescriptor = new ImageDescriptor(descriptor.getPath(), wrp, flt, realPfm);
			} else {
				textureDescriptor = descriptor;
			}

			int tid = QuadBatch.createTexture(wrp, flt);
			// JPEG/PNG data
			switch (tfm) {
				case JPEG:
				case PNG_32:
				case PNG_8:
					int len = st.readInt();
					// st wraps the whole array, so data.length - st.available() is the number of
					// bytes consumed, which is where this texture's bytes start; Pixmap decodes
					// from there, and skipBytes then moves the stream past them.
					Pixmap pm = new Pixmap(data, data.length - st.available(), len);
					try {
						// 3553 is GL_TEXTURE_2D
						Gdx.gl.glTexImage2D(3553, 0, pm.getGLInternalFormat(), pm.getWidth(), pm.getHeight(), 0,
								pm.getGLFormat(), pm.getGLType(), pm.getPixels());
					} finally {
						pm.dispose();
					}

					st.skipBytes(len);
					break;
				// raw data
				default:
					// Raw data is unpacked to RGBA at four bytes per pixel: a 256x128 texture
					// needs 131072 bytes.
					ByteBuffer pixels = NativeBuffers.allocateNativeBuffer(w * 4 * h);
					len = st.readInt();
					// ImageDecoder reads from a view of the same array at the current offset; the
					// stream itself moves on only through skipBytes.
					RawImage raw = ImageDecoder.read(new ByteArrayInputStream(data, data.length
							- st.available(), len));
					st.skipBytes(len);
					pixels.put(raw.getData());
					// flip sets the limit to the bytes written and rewinds to 0, so the upload
					// reads from the start.
					pixels.flip();
					int dataSize = w * h * 4;

					if (realPfm != PixelFormat.RGBA8) {
						System.err.println("TODO: preprocess data from RGBA8 to " + realPfm
								+ " in RawImage, example for RGBA4 below");
					}

					Gdx.gl10.glTexImage2D(3553, 0, realPfm.glInternalFormat, w, h, 0,
							realPfm.glInternalFormat, realPfm.glType, pixels);
					pixels.position(pixels.position() + dataSize);
			}

			textures[i] = new Texture(tid, w, h, textureDescriptor);
			// A GL error after any texture's upload aborts the whole load, with the index and size
			// in the message.
			int error = Gdx.gl10.glGetError();
			if (error != 0) {
				throw new RuntimeException("error=" + error + ", i=" + i + ", w=" + w + ", h="
						+ h);
			}
		}

		return textures;
	}
}
