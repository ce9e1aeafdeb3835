/*
 * Static helpers over Vector arrays: polygon area, a moment-of-inertia estimate, even-odd point
 * containment, and segment intersection. The intersection writes hit points into vectors the
 * caller supplies and returns how many it wrote.
 */
package app.geometry;

import java.util.Comparator;

public final class Shapes {
	
	private final static Vector scratchA = new Vector();
	private final static Vector scratchB = new Vector();
    private static Comparator angleComparator = new VectorComparator();
    
    /**
     * Fewer than two points returns 1.0F; exactly two returns their distance.
     */
    public static float polygonArea(Vector[] points) {
        int j = points.length;
        if (j < 2) {
            return 1.0F;
        }
        if (j == 2) {
            return points[0].minus(points[1]).length();
        }
        float sum = 0.0F;
        int i = points.length - 1;
        // The loop starts with i at the last point and prev at 0, so the closing edge is included,
        // and each term is the absolute cross product of an edge's endpoints. The unit square
        // (0,0),(1,0),(1,1),(0,1) sums 0 + 1 + 1 + 0 = 2, which is halved to 1.
        for (int prev = 0; i >= 0; i--) {
            sum += Math.abs(points[i].cross(points[prev]));
            prev = i;
        }
        return sum * 0.5F;
    }

    public static float polygonInertia(Vector[] points) {
        int j = points.length;
        if (j < 2) {
            return 1.0F;
        }
        float area = 0.0F;
        float sum = 0.0F;
        int p = j - 1;
        for (int c = 0; c < j; c++) {
            Vector v1 = points[c];
            Vector v0 = points[p];
            float xyCross = Math.abs(v1.cross(v0));
            // Each edge's weight |v1 x v0| multiplies v1·v1 + v1·v0 + v0·v0, written out in
            // components, and area collects the same weights.
            sum += xyCross * ((((v1.x * (v1.x + v0.x)) + ((v1.y + v0.y) * v1.y)) + (v0.x * v0.x)) + (v0.y * v0.y));
            area += xyCross;
            p = c;
        }
        // The weighted sum is divided by 6 times the total weight and scaled by 4; the unit square
        // gives 8 / 12 * 4 ≈ 2.67.
        return (sum / (6.0F * area)) * 4.0F;
    }

    /**
     * Only one coordinate is checked (x, or y when q and t share x), so p must already lie on the
     * line through q and t; segmentIntersection calls this only after its collinearity test.
     */
    private static boolean isBetween(Vector p, Vector q, Vector t) {
        if (q.x != t.x) {
            if ((q.x <= p.x && p.x <= t.x) || (q.x >= p.x && p.x >= t.x)) {
                return true;
            }
            return false;
        } else if ((q.y <= p.y && p.y <= t.y) || (q.y >= p.y && p.y >= t.y)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Even-odd test: counts the polygon edges crossed by a ray going left from (x, y).
     */
    public static boolean containsPoint(Vector[] poly, float x, float y) {
        int j = poly.length;
        // A polygon with fewer than three vertices never contains a point.
        if (j <= 2) {
            return false;
        }
        float x0 = poly[j - 1].x;
        float y0 = poly[j - 1].y;
        int ip = 0;
        for (int i = 0; i < j; i++) {
            Vector c = poly[i];
            float x1 = c.x;
            float y1 = c.y;
            // Horizontal edges are skipped, and so is any edge lying wholly at or left of x, so
            // only crossings to the right of the point are counted.
            edge:
            if (y1 != y0) {
                float left;
            	if (x1 < x0) {
                    if (x >= x0) {
                        break edge;
                    }
                    left = x1;
                } else if (x >= x1) {
                    break edge;
                } else {
                    left = x0;
                }
                if (y1 < y0) {
                    // The y range is half-open, lower end included and upper excluded, so a vertex
                    // shared by two edges is not counted twice.
                    if (y < y1 || y >= y0) {
                        break edge;
                    } else if (x < left) {
                        ip++;
                    } else if (x - x1 < ((y - y1) / (y0 - y1)) * (x0 - x1)) {
                        ip++;
                    }
                } else if (y < y0 || y >= y1) {
                } else {
                	if (x < left) {
                        ip++;
                    } else if (x - x0 < ((y - y0) / (y1 - y0)) * (x1 - x0)) {
                        ip++;
                    }
                }
            }
            x0 = x1;
            y0 = y1;
        }
        // An odd crossing count means inside: for the square (0,0),(2,0),(2,2),(0,2) and the point
        // (1,1), only the edge at x = 2 counts, giving 1, so the result is true.
        if ((ip & 1) != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns 0, 1 or 2, the number of points written, out1 first and then out2; segment a is a1 +
     * s*u and segment b is b1 + t*v.
     */
    public static int segmentIntersection(Vector a1, Vector a2, Vector b1, Vector b2, Vector out1, Vector out2) {
        int result;
        float ux = a2.x - a1.x;
        float uy = a2.y - a1.y;
        float vx = b2.x - b1.x;
        float vy = b2.y - b1.y;
        float wx = a1.x - b1.x;
        float wy = a1.y - b1.y;
        float d = (ux * vy) - (uy * vx);
        // A near-zero cross product of the directions means the segments are parallel; the exact
        // zero tests that follow reject parallel segments not on the same line.
        if (Math.abs(d) < 1.0E-8F) {
            if ((ux * wy) - (uy * wx) != 0.0f || (vx * wy) - (vy * wx) != 0.0f) {
                result = 0;
            } else {
                float u2 = (ux * ux) + (uy * uy);
                float v2 = (vx * vx) + (vy * vy);
                float t0;
                float t1;
                float t;
                // A zero-length segment is a point: two such points must be equal, and a single
                // one must lie within the other segment.
                if (u2 == 0.0f && v2 == 0.0f) {
                    if (!a1.equals(b1)) {
                        result = 0;
                    } else {
                        out1.set(a1);
                        result = 1;
                    }
                } else if (u2 == 0.0f) {
                    if (!isBetween(a1, b1, b2)) {
                        result = 0;
                    } else {
                        out1.set(a1);
                        result = 1;
                    }
                } else if (v2 == 0.0f) {
                    if (!isBetween(b1, a1, a2)) {
                        result = 0;
                    } else {
                        out1.set(b1);
                        result = 1;
                    }
                } else {
                    float wx2 = a2.x - b1.x;
                    float wy2 = a2.y - b1.y;
                    // For collinear overlap, a1 and a2 become parameters along b (using x unless b
                    // is vertical), which are then sorted and clamped to [0, 1]. a (0,0)-(3,0) and
                    // b (1,0)-(5,0) give -0.25 and 0.5, clamped to 0 and 0.5, so out1 is (1,0) and
                    // out2 is (3,0).
                    if (vx != 0.0f) {
                        t0 = wx / vx;
                        t1 = wx2 / vx;
                    } else {
                        t0 = wy / vy;
                        t1 = wy2 / vy;
                    }
                    if (t0 > t1) {
                        t = t0;
                        t0 = t1;
                        t1 = t;
                    }
                    if (t0 > 1.0f || t1 < 0.0f) {
                        result = 0;
                    } else {
                        if (t0 < 0.0f) {
                            t0 = 0.0f;
                        }
                        if (t1 > 1.0f) {
                            t1 = 1.0f;
                        }
                        if (t0 == t1) {
                            out1.setXY(b1.x + (vx * t0), b1.y + (vy * t0));
                            result = 1;
                        } else {
                            out1.setXY(b1.x + (vx * t0), b1.y + (vy * t0));
                            out2.setXY(b1.x + (vx * t1), b1.y + (vy * t1));
                            result = 2;
                        }
                    }
                }
            }
        } else {
            // s is the parameter along a and t2 the parameter along b, and both must lie in [0,
            // 1]. a (0,0)-(2,2) and b (0,2)-(2,0) give d = -8, s = t2 = 0.5, and out1 = (1,1).
            float s = ((vx * wy) - (vy * wx)) / d;
            if (s < 0.0f || s > 1.0f) {
                result = 0;
            } else {
                float t2 = ((ux * wy) - (wx * uy)) / d;
                if (t2 < 0.0f || t2 > 1.0f) {
                    result = 0;
                } else {
                    out1.setXY(a1.x + (ux * s), a1.y + (uy * s));
                    result = 1;
                }
            }
        }
        return result;
    }
}
