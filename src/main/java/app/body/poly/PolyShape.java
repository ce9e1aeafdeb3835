package app.body.poly;

import app.geometry.Vector;

/**
 * common shape type for polygon entities
 */
public interface PolyShape {
    /**
     * AbstractPoly returns a new array on each call.
     */
    Vector[] getVertices();
}
