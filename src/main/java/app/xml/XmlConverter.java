/*
 * Two-way mapping between one object type and an XML element, plus the element name used when the
 * object is a list item or a document root.
 */
package app.xml;

public interface XmlConverter {

	public Object read(XmlElementReader reader);

	public void write(Object object, XmlElementWriter writer);

	public String typeName();

}
