/*
 * Names a texture source by path together with its wrap mode, filter, GL pixel format and a pack
 * qualifier that starts empty. ImageDescriptorCodec sets the package-visible fields directly, and
 * Image checks the filter to decide on half-texel insets. equals compares all five fields, while
 * hashCode uses the path alone, which keeps the two consistent.
 */
package app.texture;

import app.xml.XmlConverter;

/**
 * Descriptor describing an image
 */
public final class ImageDescriptor implements Comparable {

	private static XmlConverter CODEC = new ImageDescriptorCodec();

	@Override
	public int compareTo(Object anObject) {
		ImageDescriptor desc = (ImageDescriptor) anObject;
		return path.compareTo(desc.path);
	}

	String path;
	TextureWrap wrapMode;
	TextureFilter filter;
	PixelFormat internalFormat;
	String packQualifier;

	/**
	 * Defaults to clamp-to-edge wrapping, linear filtering and RGBA8.
	 */
	public ImageDescriptor(String path) {
		this(path, TextureWrap.CLAMP_TO_EDGE, TextureFilter.LINEAR, PixelFormat.RGBA8);
	}

	public ImageDescriptor(String path, TextureWrap wrapMode, TextureFilter filter, PixelFormat internalFormat) {
		this.path = path;
		this.wrapMode = wrapMode;
		this.filter = filter;
		this.internalFormat = internalFormat;
		this.packQualifier = "";
	}

	@Override
	public String toString() {
		return "<ImDesc path=" + path + ">";
	}

	public String getPath() {
		return this.path;
	}

	public TextureFilter getFilter() {
		return this.filter;
	}
	
    @Override
	public boolean equals(Object obj) {
		// Each field is compared null-safely, so two descriptors with null paths and matching
		// other fields are equal.
		if(this == obj) {
			return true;
		}
		if( obj == null) {
			return false;
		}
		if(getClass() != obj.getClass()) {
			return false;
		}
		ImageDescriptor other = (ImageDescriptor) obj;
		if( filter == null) {
			if(other.filter != null) {
				return false;
			}
		} else if(!filter.equals(other.filter)) {
			return false;
		}
		if (internalFormat == null) {
			if( other.internalFormat != null) {
				return false;
			}
		} else if(!internalFormat.equals(other.internalFormat)) {
			return false;
		}
		if (path == null) {
			if (other.path != null) {
				return false;
			}
		} else if ( !path.equals(other.path)) {
			return false;
		} 
		if (wrapMode == null) {
			if (other.wrapMode != null){
				return false;
			}
		} else if (!wrapMode.equals(other.wrapMode)) {
			return false;
		}
		if (packQualifier == null) {
			if (other.packQualifier != null) {
				return false;
			}
		} else if (!packQualifier.equals(other.packQualifier)) {
			return false;
		}
		return true;
	}

	/**
	 * Equal descriptors have equal paths, so the path's hash serves them all.
	 */
	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
