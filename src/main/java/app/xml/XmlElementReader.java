/*
 * Typed, default-aware getters over one JDOM element. Simple values come from attributes. Lists,
 * maps and nested objects come from named child elements. A nested object is handed to an
 * XmlConverter, wrapped in a new reader for its child element. A missing or unparsable value
 * yields the caller's default instead of an exception. This pairs with XmlElementWriter, which
 * writes the same layouts.
 */
package app.xml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.jdom.Element;

public class XmlElementReader {

	/**
	 * Shared with XmlElementWriter.
	 */
	protected static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"EEE MMM dd HH:mm:ss.SSS zzz yyyy");

	private Element element;

	public XmlElementReader(Element element) {
		this.element = element;
	}

	public final Integer getInt(String name) {
		return getInt(name, null);
	}

	/**
	 * Parse errors are swallowed, so "12" gives 12, while "abc" or an absent attribute gives v.
	 */
	public final Integer getInt(String name, Integer v) {
		Integer result = v;
		String value = element.getAttributeValue(name);
		if (value != null) {
			try {
				result = Integer.parseInt(value);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public final Long getLong(String name, Long v) {
		Long result = v;
		String value = element.getAttributeValue(name);
		if (value != null) {
			try {
				result = Long.parseLong(value);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public final Float getFloat(String name) {
		return getFloat(name, null);
	}

	public final Float getFloat(String name, Float d) {
		Float result = d;
		String value = element.getAttributeValue(name);
		if (value != null) {
			try {
				result = Float.parseFloat(value);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public final String getString(String name) {
		return getString(name, null);
	}

	public final String getString(String name, String d) {
		String result = d;
		String value = element.getAttributeValue(name);
		if (value != null) {
			result = value;
		}
		return result;
	}

	/**
	 * Returns null when the child is absent. Each grandchild, whatever its name, contributes its
	 * "value" attribute, which is null when missing.
	 */
	public final java.util.List getStringList(String name) {
		java.util.List result = null;
		Element listElement = element.getChild(name);
		if (listElement != null) {
			java.util.List stringElements = listElement.getChildren();
			result = new ArrayList(stringElements.size());
			for (Object object : stringElements) {
				Element stringElement = (Element) object;
				result.add(stringElement.getAttributeValue("value"));
			}
		}
		return result;
	}

	/**
	 * Replaces the default with a new map only when the child exists. A later duplicate key
	 * overwrites the earlier one while keeping its first position in the map.
	 */
	public final LinkedHashMap getStringMap(String name, LinkedHashMap d) {
		LinkedHashMap result = d;
		Element mapElement = element.getChild(name);
		if (mapElement != null) {
			java.util.List eList = mapElement.getChildren();
			result = new LinkedHashMap();
			for (Object object : eList) {
				Element element = (Element) object;
				result.put(element.getAttributeValue("key"), element.getAttributeValue("value"));
			}
		}
		return result;
	}

	public final Object getObject(String name, XmlConverter xmlConverter) {
		return getObject(name, xmlConverter, null);
	}

	public final Object getObject(String name, XmlConverter xmlConverter, Object d) {
		Object o = d;
		Element e = element.getChild(name);
		if (e != null) {
			// The converter sees only the child element, so its attribute names are local to that
			// element.
			o = xmlConverter.read(new XmlElementReader(e));
		}
		return o;
	}

	public final java.util.List getObjectList(String name, XmlConverter xmlConverter) {
		return getObjectList(name, xmlConverter, null);
	}

	public final java.util.List getObjectList(String name, XmlConverter xmlConverter,
			java.util.List d) {
		java.util.List result = d;
		Element e = element.getChild(name);
		if (e != null) {
			result = new ArrayList();
			// Reads every child regardless of its element name, in document order.
			java.util.List eList = e.getChildren();
			for (Object object : eList) {
				Element element = (Element) object;
				result.add(xmlConverter.read(new XmlElementReader(element)));
			}
		}
		return result;
	}

	/**
	 * The result is unboxed on return, so a null d with an absent or non-boolean attribute throws
	 * NullPointerException; matching ignores case.
	 */
	public final boolean getBoolean(String name, Boolean d) {
		Boolean result = d;
		String value = element.getAttributeValue(name);
		if (value != null) {
			if (value.equalsIgnoreCase("true")) {
				result = true;
			} else if (value.equalsIgnoreCase("false")) {
				result = false;
			}
		}
		return result;
	}

	public final UUID getUUID(String name, UUID d) {
		UUID result = d;
		String value = element.getAttributeValue(name);
		if (value != null) {
			try {
				result = java.util.UUID.fromString(value);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public final Enum getEnum(String name, Enum d) {
		Enum result = d;
		try {
			// The enum type comes from d, so a null d, an absent attribute or an unknown name all
			// end in the catch and return d.
			result = Enum.valueOf(d.getDeclaringClass(), getString(name, null));
		} catch (Exception e) {
		}
		return result;
	}

}
