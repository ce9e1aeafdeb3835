/*
 * Integer width and height pair, compared and hashed by value.
 */
package app.geometry;

public final class IntSize {

    private int width;
    private int height;

    public IntSize() {
        this(0, 0);
    }

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final boolean equals(Object obj) {
        if (obj instanceof IntSize) {
            IntSize size = (IntSize) obj;
            return this.width == size.width && this.height == size.height;
        }
        // Any object that is not an IntSize, null included, is unequal.
        return false;
    }

    public final int hashCode() {
        int sum = this.width + this.height;
        // This is Cantor pairing of width and height: width 2 and height 3 give sum 5, then 5 * 6
        // / 2 + 2 = 17.
        return (((sum + 1) * sum) / 2) + this.width;
    }

    public final String toString() {
        return getClass().getName() + "[width=" + this.width + ",height=" + this.height + "]";
    }
}
