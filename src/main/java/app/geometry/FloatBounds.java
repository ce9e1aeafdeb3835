/*
 * Float axis-aligned rectangle with public corners, and with width and height computed once by the
 * constructor. It offers inclusive point containment, strict overlap testing, and equals and
 * hashCode over all six fields.
 */
package app.geometry;

public final class FloatBounds {
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;
    /**
     * Assigning a corner later leaves width and height at their constructed values.
     */
    public float width;
    public float height;

    /**
     * Bounds from minX, minY to maxX, maxY.
     */
    public FloatBounds(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.width = maxX - minX;
        this.height = maxY - minY;
    }

    public FloatBounds(FloatBounds toCopy) {
        this(toCopy.minX, toCopy.minY, toCopy.maxX, toCopy.maxY);
    }

    public final boolean contains(float x, float y) {
        return this.minX <= x && x <= this.maxX && this.minY <= y && y <= this.maxY;
    }

    public final boolean intersects(float minX, float minY, float maxX, float maxY) {
        // The comparisons are strict, so a box ending at x = 2 does not intersect one starting at
        // x = 2.
        return this.minX < maxX && minX < this.maxX && this.minY < maxY && minY < this.maxY;
    }

    public final String toString() {
        return "FloatBounds[" + this.minX + "," + this.minY + " - " + this.maxX + "," + this.maxY + "]";
    }

    public final int hashCode() {
        // Like equals, this uses floatToIntBits, so 0.0F and -0.0F hash differently while NaN
        // fields hash alike.
        return ((((((((((Float.floatToIntBits(this.height) + 31) * 31)
                + Float.floatToIntBits(this.maxX)) * 31)
                + Float.floatToIntBits(this.maxY)) * 31)
                + Float.floatToIntBits(this.minX)) * 31)
                + Float.floatToIntBits(this.minY)) * 31)
                + Float.floatToIntBits(this.width);
    }

    /**
     * Comparing raw float bits makes NaN equal to NaN and 0.0F unequal to -0.0F, and getClass
     * matching rejects any other class.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            FloatBounds other = (FloatBounds) obj;
            if (Float.floatToIntBits(this.height) != Float.floatToIntBits(other.height)) {
                return false;
            }
            if (Float.floatToIntBits(this.maxX) != Float.floatToIntBits(other.maxX)) {
                return false;
            }
            if (Float.floatToIntBits(this.maxY) != Float.floatToIntBits(other.maxY)) {
                return false;
            }
            if (Float.floatToIntBits(this.minX) != Float.floatToIntBits(other.minX)) {
                return false;
            }
            if (Float.floatToIntBits(this.minY) != Float.floatToIntBits(other.minY)) {
                return false;
            }
            if (Float.floatToIntBits(this.width) != Float.floatToIntBits(other.width)) {
                return false;
            }
        }
        return true;
    }
}
