package app.texture;

import java.util.List;

/**
 * A path entry groups a directory with the list of parts found in it.
 */
final class PathEntry {
	/**
	 * The pack manager we're associated with
	 */
	private TexturePackManager owner;
	String dir;
	String suffix;
	int index;
	List parts;

	public PathEntry(TexturePackManager owner, String dir, String suffix, int index, List parts) {
		this.owner = owner;
		this.dir = dir;
		this.suffix = suffix;
		this.index = index;
		this.parts = parts;
	}

	@Override
	public String toString() {
		return this.parts.toString();
	}

}
