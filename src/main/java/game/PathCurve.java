/*
 * Holds a polyline whose first point must be the origin and reads points off it by linear
 * interpolation at a fractional index. At construction it samples the curve at 0 and at length *
 * speed, keeping the difference as a net displacement. Displacements shorter than 3 units are
 * stored as zero.
 */
package game;

import app.geometry.Vector;

public final class PathCurve {

    /**
     * Shared by every instance as the output of the two samples the constructor takes.
     */
    private static final Vector SCRATCH_POINT = new Vector();

    private float speed;
    private float length;
    private float deltaX;
    private float deltaY;
    private Vector points[];

    public PathCurve(Vector points[], float speed, float length) {
        this.speed = speed;
        this.length = length;
        // The curve must start at the origin, so positions along it act as offsets. Any other
        // first point throws IllegalStateException.
        if (points[0].x != 0.0f || points[0].y != 0.0f) {
            throw new IllegalStateException();
        }
        this.points = points;
        pointAt(0.0f, SCRATCH_POINT);
        float endX = SCRATCH_POINT.x;
        float endY = SCRATCH_POINT.y;
        pointAt(length * speed, SCRATCH_POINT);
        deltaX = SCRATCH_POINT.x - endX;
        deltaY = SCRATCH_POINT.y - endY;
        // This compares squared length with 9, meaning a distance under 3. For example, a shift of
        // (2, 2) gives 8 and is zeroed.
        if (deltaX * deltaX + deltaY * deltaY < 9.0f) {
            deltaX = 0.0f;
            deltaY = 0.0f;
        }
    }

    public final float getSpeed() {
        return speed;
    }

    public final float getLength() {
        return length;
    }

    public final float getDeltaX() {
        return deltaX;
    }

    public final float getDeltaY() {
        return deltaY;
    }

    public final void pointAt(float t, Vector out) {
        // The integer part picks the segment and the remainder blends its two ends. For example, t
        // = 2.25 gives 0.25 of the way from points[2] to points[3]. t must stay below
        // points.length - 1 so that idx + 1 exists.
        int idx = (int) t;
        float frac = t - (float) idx;
        Vector p0 = points[idx];
        Vector p1 = points[idx + 1];
        out.x = p0.x + (p1.x - p0.x) * frac;
        out.y = p0.y + (p1.y - p0.y) * frac;
    }
}
