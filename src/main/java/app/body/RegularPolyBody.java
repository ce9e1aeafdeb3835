/*
 * Builds ellipse-bounded polygon vertices and gives the body layer and mask values that depend on
 * whether it is static.
 */
package app.body;

import app.geometry.Mathf;
import app.geometry.Vector;

/**
 * Polygon body; also builds vertices of a polygon inscribed in an ellipse.
 */
public final class RegularPolyBody extends PhysicsBody {

    public static Vector[] regularPolygon(final int edges, final float extentX, final float extentY) {
        final float hx = extentX / 2;
        final float hy = extentY / 2;

        final Vector[] vertices = new Vector[edges];

        if (edges < 2) {
            vertices[0] = new Vector(0.0f, 0.0f);
        } else {
            // The first vertex lies at 3 times delta. Four edges with extents 10 and 6 give angles
            // 135, 225, 315 and 405 degrees, so each vertex is (5cos, 3sin) of its angle.
            final float delta = 180.0f / edges;
            float angle = delta;
            final float step = delta * 2;
            for (int i = 0; i < edges; i++) {
                angle += step;
                vertices[i] = new Vector(hx * Mathf.cosDeg(angle), hy * Mathf.sinDeg(angle));
            }
        }

        return vertices;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final int getLayer() {
        return isStatic() ? 1 : 2;
    }

    @Override
    public final int getCollisionMask() {
        return isStatic() ? 0 : 3;
    }

    /**
     * Passes false as the dynamic flag, so the body is static; vertices stay unset until
     * setVertices.
     */
    protected RegularPolyBody() {
        super(false);
    }
}
