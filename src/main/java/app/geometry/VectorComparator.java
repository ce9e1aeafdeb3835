/*
 * Orders Vectors by x and then by y, using Float.compare so that NaN sorts after every number and
 * -0 sorts before 0.
 */
package app.geometry;

import java.util.Comparator;

final class VectorComparator implements Comparator {
    @Override
    public final int compare(Object aObject, Object bObject) {
        Vector a = (Vector) aObject;
        Vector b = (Vector) bObject;
        // The y values are compared only when the x values tie under Float.compare.
        int c = Float.compare(a.x, b.x);
        if (c == 0) {
            c = Float.compare(a.y, b.y);
        }
        return c;
    }
}
