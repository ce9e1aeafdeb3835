/*
 * Stores only an image's name under the key path. Reading hands that path to the assets'
 * loadImage, so an image written here reads back only if its name is a path loadImage accepts. The
 * converter registers under the type name Image.
 */
package app.texture;

import app.graphics.GameAssets;
import app.graphics.AssetConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

/**
 * Converts images to and from XML by their path; reading loads the image through the assets.
 */
public final class ImageNode extends AssetConverter {
	@Override
	public Object read(XmlElementReader reader) {
		String path = reader.getString("path");
		return getAssets().loadImage(path);
	}

	@Override
	public void write(Object obj, XmlElementWriter writer) {
		Image img = (Image) obj;
		writer.setString("path", img.getName());
	}

	public ImageNode(GameAssets assets) {
		super("Image", assets);
	}
}
