/*
 * Builds an evenly spaced path from control points: samples a Catmull-Rom curve through them,
 * measures the sampled polyline, resamples it every 4 units, shifts the result to start at the
 * origin and wraps it in the PathCurve that getPath returns.
 */
package game;

import app.geometry.Mathf;
import app.geometry.Vector;
import java.util.ArrayList;
import java.util.List;

public final class SplinePath {
    private double spacing;
    private Vector[] sampledPoints;
    private float length;
    private Vector[] controlPoints;
    private boolean closed;
    private Vector[] curvePoints;
    private int samplesPerSegment;
    private PathCurve path;

    public SplinePath(final Vector[] controlPoints) {
        this.controlPoints = controlPoints;
        this.samplesPerSegment = 16;
        this.spacing = 4.0;
        this.closed = true;
        // Sixteen parameters from 0 to 1 inclusive (k/15), so each span's last sample repeats the
        // next span's first point.
        final double[] t = new double[this.samplesPerSegment];
        for (int i = 0; i < t.length; ++i) {
            t[i] = i / (t.length - 1.0);
        }
        // Catmull-Rom samples, interleaved x/y, for each run of four control points
        final double[] curve = new double[2 * (controlPoints.length - 3) * this.samplesPerSegment];
        int out = 0;
        for (int j = 0; j < controlPoints.length - 3; ++j) {
            final double x0 = controlPoints[j].x;
            final double y0 = controlPoints[j].y;
            final double x1 = controlPoints[j + 1].x;
            final double y1 = controlPoints[j + 1].y;
            final double x2 = controlPoints[j + 2].x;
            final double y2 = controlPoints[j + 2].y;
            final double x3 = controlPoints[j + 3].x;
            final double y3 = controlPoints[j + 3].y;
            for (int k = 0; k < this.samplesPerSegment; ++k) {
                final double s = t[k];
                final double s2 = s * s;
                final double s3 = s2 * s;
                // At s = 0 this gives x1 and at s = 1 it gives x2, so the curve passes through
                // each window's two inner points.
                curve[out] = 0.5 * (2.0 * x1 + (x2 - x0) * s + (2.0 * x0 - 5.0 * x1 + 4.0 * x2 - x3) * s2 + (3.0 * x1 + x3 - x0 - 3.0 * x2) * s3);
                final double sampleY = (s * (y2 - y0) + 2.0 * y1 + s2 * (2.0 * y0 - 5.0 * y1 + 4.0 * y2 - y3) + (3.0 * y1 + y3 - y0 - 3.0 * y2) * s3) * 0.5;
                curve[out + 1] = sampleY;
                out += 2;
            }
        }
        final int pointCount = curve.length / 2;
        this.curvePoints = new Vector[pointCount];
        float distance = 0.0f;
        double prevX = curve[0];
        double prevY = curve[1];
        for (int l = 0; l < pointCount; ++l) {
            final int offset = l << 1;
            final float pointX = (float)curve[offset];
            final float pointY = (float)curve[offset + 1];
            this.curvePoints[l] = new Vector(pointX, pointY);
            // The first pass measures the first point against itself and adds 0; repeated seam
            // points also add 0.
            distance += Mathf.distance(pointX, pointY, (float)prevX, (float)prevY);
            prevX = pointX;
            prevY = pointY;
        }
        // PathCurve is given half of the summed chord length.
        this.length = distance * 0.5f;
        // Resample the curve at even spacing along its length
        final List<Vector> list = new ArrayList<Vector>();
        int index = 2;
        double nextMark = 0.0;
        double lastX = curve[0];
        double lastY = curve[1];
        list.add(new Vector((float)lastX, (float)lastY));
        double travelled = 0.0;
        while (index < curve.length) {
            final double currentX = curve[index];
            final double currentY = curve[index + 1];
            final double dx = currentX - lastX;
            final double dy = currentY - lastY;
            final double segment = Math.sqrt(dx * dx + dy * dy);
            final double reached = travelled + segment;
            // Emits a point each time the running distance passes another 4 units. Example:
            // travelled 6, segment 5, nextMark 4 emits one point at fraction 0.4 and sets nextMark
            // to 8; 12 exceeds 11, so the loop stops. Because travelled stays below nextMark plus
            // spacing, a zero-length segment never enters and never divides by zero.
            while (reached >= nextMark + this.spacing) {
                final double fraction = (nextMark + this.spacing - travelled) / segment;
                list.add(new Vector((float)(lastX + fraction * (currentX - lastX)), (float)(lastY + fraction * (currentY - lastY))));
                nextMark += this.spacing;
            }
            index += 2;
            lastX = currentX;
            lastY = currentY;
            travelled = reached;
        }
        // Any tail shorter than the spacing at the end is dropped.
        this.sampledPoints = list.toArray(new Vector[list.size()]);
        // Shift the samples so the path starts at the origin
        final float startX = this.sampledPoints[0].x;
        final float startY = this.sampledPoints[0].y;
        if (startX != 0.0f || startY != 0.0f) {
            for (int i = 0; i < this.sampledPoints.length; ++i) {
                this.sampledPoints[i].subtractXY(startX, startY);
            }
        }
        this.path = new PathCurve(this.sampledPoints, 0.25f, this.length);
    }

    public final PathCurve getPath() {
        return this.path;
    }
}
