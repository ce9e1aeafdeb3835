/*
 * A plain vertex polygon that keeps the list it is given, with PolyIO as its XML converter.
 */
package app.body.poly;

import app.xml.XmlConverter;

import java.util.ArrayList;
import java.util.List;

public final class Poly extends AbstractPoly {

    private static XmlConverter serializer = new PolyIO();

    public Poly() {
        this(new ArrayList());
    }

    public Poly(final List vertexList) {
        setVertexList(vertexList);
    }
}
