/*
 * Converts a ColoredVertex to and from XML as float x and y plus an integer "argb" color.
 */
package app.body.poly;

import app.graphics.Color;
import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

final class ColorVectorIO implements XmlConverter {

    @Override
    public final Object read(final XmlElementReader r) {
        ColoredVertex cv = new ColoredVertex();
        cv.x = r.getFloat("x");
        cv.y = r.getFloat("y");
        cv.color = new Color(r.getInt("argb").intValue());
        return cv;
    }

    @Override
    public final void write(final Object object, final XmlElementWriter w) {
        // The vertex needs a non-null color, because toArgb is called on it.
        ColoredVertex cv = (ColoredVertex) object;
        w.setFloat("x", cv.x);
        w.setFloat("y", cv.y);
        w.setInt("argb", cv.color.toArgb());
    }

    @Override
    public final String typeName() {
        return "ColorVector";
    }
}
