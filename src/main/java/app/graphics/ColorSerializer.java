/*
 * Stores a Color in XML as one int attribute "argb" under the type name "Color". Reading goes
 * through the packed int constructor, so a color saved and loaded back keeps toArgb's rounding:
 * each channel returns as a multiple of 1/255.
 */
package app.graphics;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

final class ColorSerializer implements XmlConverter {

    /** {@inheritDoc} */
    @Override
    public Object read(final XmlElementReader in) {
        return new Color(in.getInt("argb"));
    }

    /** {@inheritDoc} */
    @Override
    public void write(final Object object, final XmlElementWriter out) {
        final Color color = (Color) object;
        final int argb = color.toArgb();
        out.setInt("argb", argb);
    }

    /** {@inheritDoc} */
    @Override
    public String typeName() {
        return "Color";
    }
}
