/*
 * read needs setReader to have been called, because the ImageSource starts null and read hands it
 * the colour data. The stream is consumed in order: a four-byte flags word, an optional alpha
 * block, then whatever the ImageSource reads. The spiral tables are built once when the class
 * loads and hold rings of offsets around a centre.
 */
package app.texture;

import app.util.ByteUtils;
import app.util.LzmaDecoder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes raw images from streams. A header selects whether a separate alpha channel follows,
 * stored either LZMA-compressed or length-prefixed and compressed. The colour data is then read
 * by the configured {@link ImageSource}, and any alpha bytes are written into every fourth byte
 * of the decoded RGBA data.
 */
public final class ImageDecoder {
	/** A reader that can read specific image formats. */
	private static ImageSource reader;

	public static void setReader(ImageSource reader) {
		ImageDecoder.reader = reader;
	}

	/*
	 * Set up the texture crawling spiral, and store it in static arrays.
	 */
	private static int[][] spiralX = new int[4][];
	private static int[][] spiralY = new int[4][];
	static {
		// Each shell walks the square ring at distance shell + 1 around the origin in four runs of
		// N steps, along +x, +y, -x and then -y, ending at its start corner before stepping one
		// further out diagonally. Shell 0 gives 8 offsets: (-1,-1), (0,-1), (1,-1), (1,0), (1,1),
		// (0,1), (-1,1), (-1,0).
		int x = 0;
		int y = 0;
		int N = 0;
		for (int shell = 0; shell < spiralX.length; ++shell) {
			--x;
			--y;
			N += 2;
			spiralX[shell] = new int[N * 4];
			spiralY[shell] = new int[N * 4];
			int m = 0;
			for (int i = 0; i < N; ++i) {
				spiralX[shell][m] = x;
				spiralY[shell][m] = y;
				++x;
				++m;
			}
			for (int i = 0; i < N; ++i) {
				spiralX[shell][m] = x;
				spiralY[shell][m] = y;
				++y;
				++m;
			}
			for (int i = 0; i < N; ++i) {
				spiralX[shell][m] = x;
				spiralY[shell][m] = y;
				--x;
				++m;
			}
			for (int i = 0; i < N; ++i) {
				spiralX[shell][m] = x;
				spiralY[shell][m] = y;
				++m;
				--y;
			}
		}
	}

	/**
	 * Read A RawImage from the specified stream.
	 * 
	 * @param in a stream containing an encoded image
	 * @return the decoded image
	 * @throws IOException if an error occurs while reading
	 */
	public static RawImage read(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		int flags = din.readInt();
		// Bit 0x20 selects LZMA for the alpha block; the low four bits are the mode, and mode 0
		// means no alpha block follows.
		boolean dataLzmaCompressed = (flags & 0x20) != 0;
		int mode = flags & 0x0F;
		byte[] alphaBytes;
		if (mode == 0) {
			alphaBytes = null;
		} else {
			if (dataLzmaCompressed) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				LzmaDecoder.decode(in, buf);
				alphaBytes = buf.toByteArray();
			} else {
				// Otherwise the block is a four-byte big-endian length followed by that many
				// compressed bytes for ByteUtils.decompress.
				byte[] comp = readBytes(in, new DataInputStream(in).readInt());
				alphaBytes = ByteUtils.decompress(comp);
			}
		}
		RawImage image;
		image = reader.decode(in);
		if (alphaBytes != null) {
			byte[] data = image.getData();
			// Alpha bytes land on every fourth byte, capped at the shorter of the two: 10 alpha
			// bytes over 32 bytes of RGBA data set only the 8 pixels present.
			int count = Math.min(alphaBytes.length, data.length >> 2);
			for (int i = 0; i < count; ++i) {
				data[(i << 2) + 3] = alphaBytes[i];
			}
		}
		return image;
	}

	private static byte[] readBytes(InputStream in, int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid length: " + len);
		}
		// Capacity is capped at one chunk so a large declared length does not allocate its full
		// size before any bytes arrive; the loop keeps reading because read may return fewer bytes
		// than asked.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] chunk = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException("Unexpected end of stream");
			}
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}
}
