/*
 * Integer axis-aligned rectangle kept as public min and max corners. It can be built empty, from a
 * size, around a set of points, or by widening a FloatBounds, and then tested for overlap or point
 * containment. Width and height are worked out on each call, not stored.
 */
package app.geometry;

import app.xml.XmlConverter;

public final class Bounds {

    private static XmlConverter serializer = new BoundsSerializer();
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    /**
     * Empty bounds
     */
    public Bounds() {
    }

    /**
     * Bounds from 0,0 to width, height.
     */
    public Bounds(int width, int height) {
        minX = 0;
        minY = 0;
        maxX = width;
        maxY = height;
    }

    /**
     * Bounds containing the specified points.
     */
    public Bounds(Vector... points) {
        this.minY = Integer.MAX_VALUE;
        this.minX = Integer.MAX_VALUE;
        this.maxY = Integer.MIN_VALUE;
        this.maxX = Integer.MIN_VALUE;
        // With no points the loop never runs, so the min fields stay at Integer.MAX_VALUE and the
        // max fields stay at Integer.MIN_VALUE.
        for (Vector point : points) {
            float x = point.x;
            float y = point.y;
            // Math.min and Math.max compare as float, and the cast truncates toward zero: points
            // (1.7, -2.3) and (4.2, 5.9) give minX 1, minY -2, maxX 4, maxY 5.
            this.minX = (int) Math.min(this.minX, x);
            this.minY = (int) Math.min(this.minY, y);
            this.maxX = (int) Math.max(this.maxX, x);
            this.maxY = (int) Math.max(this.maxY, y);
        }
    }

    public Bounds(FloatBounds toCopy) {
        // Each corner is truncated and then pushed one unit outward, so x from 0.5 to 3.5 becomes
        // -1 to 4.
        this.minX = ((int) toCopy.minX) - 1;
        this.minY = ((int) toCopy.minY) - 1;
        this.maxX = ((int) toCopy.maxX) + 1;
        this.maxY = ((int) toCopy.maxY) + 1;
    }

    public final boolean intersects(Bounds b) {
        // The comparisons are strict, so (0,0)-(2,2) and (2,0)-(4,2), which only share an edge, do
        // not intersect; contains is inclusive on all four edges.
        if (this.minX >= b.maxX || b.minX >= this.maxX || this.minY >= b.maxY || b.minY >= this.maxY) {
            return false;
        }
        return true;
    }

    public final boolean contains(float x, float y) {
        return this.minX <= x && x <= this.maxX && this.minY <= y && y <= this.maxY;
    }

    public final int width() {
        return this.maxX - this.minX;
    }

    public final int height() {
        return this.maxY - this.minY;
    }

    public final String toString() {
        return "(" + this.minX + "," + this.minY + ")-(" + this.maxX + "," + this.maxY + ")";
    }
}
