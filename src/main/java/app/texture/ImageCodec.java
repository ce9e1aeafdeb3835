/*
 * Reads an Image record from pack data: a length-prefixed name whose bytes map one-to-one to
 * ISO-8859-1 characters, then x, y, width and height ints.
 */
package app.texture;

import app.util.binary.BinaryConverter;
import app.util.binary.BinaryReader;

import java.io.IOException;

final class ImageCodec implements BinaryConverter {
	@Override
	public Object read(BinaryReader reader) throws IOException {
		int len = reader.readLength(16);
		byte[] buf = new byte[len];
		for (int i = 0; i < len; i++) {
			buf[i] = reader.readByte();
		}
		String name = new String(buf, "ISO-8859-1");
		int x = reader.readInt();
		int y = reader.readInt();
		int w = reader.readInt();
		int h = reader.readInt();
		return new Image(name, x, y, w, h);
	}
}
