/*
 * 2x2 float matrix filled from an angle in degrees. It can be combined with another matrix or
 * copied, and Vector applies it through its transform methods.
 */
package app.geometry;

import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.Logger;

public class Matrix {

    private static final Logger log = LoggerFactory.getLogger(Matrix.class);
    public float xx;
    public float xy;
    public float yx;
    public float yy;

    public Matrix(float angle) {
        setRotation(angle);
    }

    @Override
    public String toString() {
        return "Matrix(" + Mathf.atan2Deg(yx, xx) + ")";
    }

    public final void setRotation(float angle) {
        // Fills the rows (cos, -sin) and (sin, cos) using Mathf's degree functions.
        float r = Mathf.cosDeg(angle);
        float s = Mathf.sinDeg(angle);
        xx = r;
        xy = -s;
        yx = s;
        yy = r;
        // If cosDeg yields NaN, the two rows are logged and a RuntimeException is thrown; by then
        // the NaN values are already stored in the fields.
        if (Float.isNaN(xx)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("/\t").append(xx).append('\t').append(xy).append("\t\\\n");
            stringBuilder.append("\\\t").append(yx).append('\t').append(yy).append("\t/");
            log.error("angle " + angle + " " + stringBuilder.toString());
            throw new RuntimeException("init>" + angle);
        }
    }

    /**
     * Multiplies this matrix by the transpose of the given one.
     */
    public final void multiply(Matrix b) {
        // All four products must read the old entries, so the results go into temporaries before
        // any field is overwritten.
        float t00 = (xx * b.xx) + (xy * b.xy);
        float t01 = (xx * b.yx) + (xy * b.yy);
        float t10 = (yx * b.xx) + (yy * b.xy);
        float t11 = (yx * b.yx) + (yy * b.yy);
        xx = t00;
        yx = t10;
        xy = t01;
        yy = t11;
    }

    public final void copyFrom(Matrix toCopy) {
        xx = toCopy.xx;
        yx = toCopy.yx;
        xy = toCopy.xy;
        yy = toCopy.yy;
    }
}
