/*
 * Saves a Matrix3 as nine float attributes named after its fields, under the type name "T2". On
 * reading, a new identity matrix is made and every field is then overwritten, so the result
 * depends only on the XML and not on the default values.
 */
package app.graphics;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

final class MatrixSerializer implements XmlConverter {

    /** {@inheritDoc} */
    @Override
    public Object read(final XmlElementReader in) {
        // Starting from a new matrix means the returned object is never shared with any other
        // reader.
        final Matrix3 t = new Matrix3();
        t.m00 = in.getFloat("m00");
        t.m01 = in.getFloat("m01");
        t.m02 = in.getFloat("m02");
        t.m10 = in.getFloat("m10");
        t.m11 = in.getFloat("m11");
        t.m12 = in.getFloat("m12");
        t.m20 = in.getFloat("m20");
        t.m21 = in.getFloat("m21");
        t.m22 = in.getFloat("m22");
        return t;
    }

    /** {@inheritDoc} */
    @Override
    public void write(final Object object, final XmlElementWriter out) {
        // The cast throws ClassCastException if the object passed is not a Matrix3.
        final Matrix3 t = (Matrix3) object;
        out.setFloat("m00", t.m00);
        out.setFloat("m01", t.m01);
        out.setFloat("m02", t.m02);
        out.setFloat("m10", t.m10);
        out.setFloat("m11", t.m11);
        out.setFloat("m12", t.m12);
        out.setFloat("m20", t.m20);
        out.setFloat("m21", t.m21);
        out.setFloat("m22", t.m22);
    }

    /** {@inheritDoc} */
    @Override
    public String typeName() {
        return "T2";
    }
}
