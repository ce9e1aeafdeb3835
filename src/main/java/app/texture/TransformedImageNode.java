/*
 * Converts PlacedImage to and from XML under the type name TransformedImage. The image is a nested
 * image element handled by ImageNode, so only its path is stored, and the transform is an xform
 * element using Transform.SERIALIZER. write leaves out the image element when the image is null.
 */
package app.texture;

import app.graphics.GameAssets;
import app.graphics.AssetConverter;
import app.graphics.Transform;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

/**
 * Converts transformed images to and from XML.
 */
public final class TransformedImageNode extends AssetConverter {
	@Override
	public Object read(XmlElementReader reader) {
		PlacedImage img = new PlacedImage();
		img.image = (Image) reader.getObject("image", new ImageNode(this.getAssets()));
		// The fresh Transform from the no-argument PlacedImage is passed as the fallback for a
		// missing xform.
		img.transform = (Transform) reader.getObject("xform", Transform.SERIALIZER, img.transform);
		return img;
	}

	@Override
	public void write(Object obj, XmlElementWriter writer) {
		PlacedImage trans = (PlacedImage) obj;
		if (trans.image != null) {
			writer.setObject("image", trans.image, new ImageNode(this.getAssets()));
		}
		writer.setObject("xform", trans.transform, Transform.SERIALIZER);
	}

	public TransformedImageNode(GameAssets assets) {
		super("TransformedImage", assets);
	}
}
