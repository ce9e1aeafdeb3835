/*
 * Maps an ImageDescriptor to and from XML attributes under the type name ImageDescriptor. read
 * starts from the path constructor's defaults and passes each one as the fallback for its
 * attribute; write emits the same five keys that read looks up.
 */
package app.texture;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

/**
 * Converter for image descriptors.
 */
final class ImageDescriptorCodec implements XmlConverter {
		@Override
		public Object read(XmlElementReader reader) {
			// ?path? is given as the fallback for a missing path, so the constructor receives a
			// string rather than null.
			ImageDescriptor desc = new ImageDescriptor(reader.getString("path", "?path?"));
			desc.wrapMode = (TextureWrap) reader.getEnum("wrapMode", desc.wrapMode);
			desc.filter = (TextureFilter) reader.getEnum("filter", desc.filter);
			desc.internalFormat = (PixelFormat) reader.getEnum("internalFormat", desc.internalFormat);
			desc.packQualifier = reader.getString("packQualifier", desc.packQualifier);
			return desc;
		}

		@Override
		public void write(Object obj, XmlElementWriter writer) {
			ImageDescriptor desc = (ImageDescriptor) obj;
			writer.setString("path", desc.path);
			writer.setEnum("wrapMode", desc.wrapMode);
			writer.setEnum("filter", desc.filter);
			writer.setEnum("internalFormat", desc.internalFormat);
			writer.setString("packQualifier", desc.packQualifier);
		}

		@Override
		public String typeName() {
			return "ImageDescriptor";
		}

	}
