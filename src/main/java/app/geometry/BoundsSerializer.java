/*
 * XML converter for Bounds: read builds an empty Bounds and fills its four corner ints from named
 * integer fields, and write stores the same four names.
 */
package app.geometry;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

final class BoundsSerializer implements XmlConverter {

    /**
     * Creates a Bounds instance and populates it from an xml.
     */
    @Override
    public final Object read(XmlElementReader reader) {
        Bounds result = new Bounds();
        result.minX = reader.getInt("minX");
        result.minY = reader.getInt("minY");
        result.maxX = reader.getInt("maxX");
        result.maxY = reader.getInt("maxY");
        return result;
    }

    @Override
    public final void write(Object value, XmlElementWriter writer) {
        // Any value that is not a Bounds fails this cast with a ClassCastException.
        Bounds bounds = (Bounds) value;
        writer.setInt("minX", bounds.minX);
        writer.setInt("minY", bounds.minY);
        writer.setInt("maxX", bounds.maxX);
        writer.setInt("maxY", bounds.maxY);
    }

    @Override
    public final String typeName() {
        return "Bounds";
    }
}
