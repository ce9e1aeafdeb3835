/*
 * Converts a Poly to and from XML as a "hull" list of Vectors written with Vector.serializer,
 * passing a new ArrayList as the third argument when reading.
 */
package app.body.poly;

import app.geometry.Vector;
import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

import java.util.ArrayList;

final class PolyIO implements XmlConverter {

    @Override
    public final Object read(XmlElementReader r) {
        final Poly poly = new Poly(r.getObjectList("hull", Vector.serializer, new ArrayList()));
        return poly;
    }

    @Override
    public final void write(Object object, XmlElementWriter w) {
        // getVertexList hands over a copy, so the writer never holds the poly's own list.
        w.setObjectList("hull", ((Poly) object).getVertexList(), Vector.serializer);
    }

    @Override
    public final String typeName() {
        return "Poly";
    }
}
