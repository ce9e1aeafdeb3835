/*
 * Mutable integer point whose equality and hash depend only on x and y.
 */
package app.geometry;

public final class IntPoint {

    public int x = 0;
    public int y = 0;

    /**
     * The byte argument is ignored, and the point starts at (0, 0).
     */
    public IntPoint(byte unused) {
        this();
    }

    private IntPoint() {
    }

    public final boolean equals(Object obj) {
        if (obj instanceof IntPoint) {
            IntPoint p = (IntPoint) obj;
            return this.x == p.x && this.y == p.y;
        }
        return super.equals(obj);
    }

    public final int hashCode() {
        // Example: (2, 3) hashes to 31 * 2 + 3 = 65.
        return 31 * this.x + this.y;
    }

    public final String toString() {
        return getClass().getName() + "[x=" + this.x + ",y=" + this.y + "]";
    }
}
