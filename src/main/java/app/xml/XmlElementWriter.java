/*
 * Builds a JDOM element through typed setters that mirror XmlElementReader. Simple values become
 * string attributes. Lists and nested objects become child elements. Nested objects are written by
 * an XmlConverter into a fresh writer, and the element it builds is attached through addChild. The
 * finished tree is taken from getElement by the caller.
 */
package app.xml;

import java.text.SimpleDateFormat;

import org.jdom.Element;

public final class XmlElementWriter {

	private static SimpleDateFormat dateFormat = XmlElementReader.dateFormat;

	private Element element;
	/**
	 * When true, addChild first removes existing children with the same name; otherwise children
	 * accumulate.
	 */
	private boolean replaceChildren;

	public XmlElementWriter(String name) {
		this(new Element(name));
	}

	private XmlElementWriter(Element element) {
		this.element = element;
	}

	public final Element getElement() {
		return element;
	}

	private void addChild(Element child) {
		if (replaceChildren) {
			element.removeChildren(child.getName());
		}
		element.addContent(child);
	}

	public final void setInt(String name, int v) {
		element.setAttribute(name, String.valueOf(v));
	}

	public final void setLong(String name, long v) {
		element.setAttribute(name, String.valueOf(v));
	}

	public final void setFloat(String name, float v) {
		element.setAttribute(name, String.valueOf(v));
	}

	public final void setString(String name, String v) {
		element.setAttribute(name, v);
	}

	public final void setBoolean(String name, boolean v) {
		// Writes lowercase "true" or "false", which getBoolean matches ignoring case.
		element.setAttribute(name, v ? "true" : "false");
	}

	public final void setStringList(String name, java.util.List strings) {
		// Layout matches getStringList: one "string" child per entry, holding a "value" attribute.
		Element listElement = new Element(name);
		for (Object object : strings) {
			String value = (String) object;
			Element stringElement = new Element("string");
			stringElement.setAttribute("value", value);
			listElement.addContent(stringElement);
		}
		addChild(listElement);
	}

	public final void setObject(String name, Object v, XmlConverter xmlConverter) {
		// The child is named by the caller's name, which is what getObject looks up.
		XmlElementWriter writer = new XmlElementWriter(name);
		xmlConverter.write(v, writer);
		addChild(writer.getElement());
	}

	public final void setObjectList(String name, java.util.Collection objects,
			XmlConverter xmlConverter) {
		Element listElement = new Element(name);
		for (Object object : objects) {
			// Each item is named by the converter's typeName; getObjectList ignores item names and
			// reads all of them.
			XmlElementWriter writer = new XmlElementWriter(xmlConverter.typeName());
			xmlConverter.write(object, writer);
			listElement.addContent(writer.getElement());
		}
		addChild(listElement);
	}

	public final void setUUID(String name, java.util.UUID uuid) {
		// Stored as a plain attribute in the canonical text form that getUUID parses.
		setString(name, uuid.toString());
	}

	public final void setEnum(String name, Enum v) {
		// Stores the constant's name, which getEnum resolves through Enum.valueOf.
		setString(name, v.name());
	}

}
