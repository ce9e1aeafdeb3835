package app.texture;

import java.io.InputStream;

/**
 * Decodes images from streams.
 */
public interface ImageSource {
	/**
	 * Decodes a RawImage.
	 * 
	 * @param in the stream to read from
	 * @return the decoded image
	 */
	public RawImage decode(InputStream in);
}
