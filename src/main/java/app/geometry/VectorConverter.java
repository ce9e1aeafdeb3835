/*
 * Converts a Vector to and from an XML element that holds x and y float attributes. The names
 * written by write are exactly the ones read by read, so a written vector can be read back.
 * typeName supplies the element name used when a Vector is a list item or a file root.
 */
package app.geometry;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

final class VectorConverter implements XmlConverter {

    @Override
    public final Object read(XmlElementReader reader) {
        Vector v = new Vector();
        // getFloat returns null when the attribute is absent or cannot be parsed.
        v.x = reader.getFloat("x");
        v.y = reader.getFloat("y");
        return v;
    }

    @Override
    public final void write(Object object, XmlElementWriter writer) {
        Vector v = (Vector) object;
        writer.setFloat("x", v.x);
        writer.setFloat("y", v.y);
    }

    @Override
    public final String typeName() {
        return "Vector";
    }

}
