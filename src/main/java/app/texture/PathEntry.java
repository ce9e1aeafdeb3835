/*
 * Plain holder whose fields PathVisitor reads directly, joining dir with the first of imagePaths;
 * toString prints only the path list.
 */
package app.texture;

import java.util.List;

/**
 * A pack in the index: its directory, file name, size in KiB and the image paths packed in it.
 */
final class PathEntry {
	/**
	 * The pack manager we're associated with
	 */
	private TexturePackManager owner;
	String dir;
	String packName;
	int sizeKb;
	List imagePaths;

	public PathEntry(TexturePackManager owner, String dir, String packName, int sizeKb, List imagePaths) {
		this.owner = owner;
		this.dir = dir;
		this.packName = packName;
		this.sizeKb = sizeKb;
		this.imagePaths = imagePaths;
	}

	@Override
	public String toString() {
		return this.imagePaths.toString();
	}

}
