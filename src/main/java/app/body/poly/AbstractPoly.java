/*
 * Keeps a polygon's vertices in a raw list: getVertices and getVertexList hand out copies,
 * setVertices copies an array into a new list, and setVertexList stores the given list itself.
 */
package app.body.poly;

import app.geometry.Vector;

import java.util.ArrayList;
import java.util.List;

/**
 * Polygon backed by a list of vertices.
 */
public abstract class AbstractPoly implements PolyShape {

    protected List vertexList;

    @Override
    public final Vector[] getVertices() {
        // Builds a new array on each call; any element that is not a Vector makes toArray throw.
        return (Vector[]) vertexList.toArray(new Vector[vertexList.size()]);
    }

    public final List getVertexList() {
        return new ArrayList(vertexList);
    }

    public final void setVertices(final Vector[] newVertices) {
        final List newVertexList = new ArrayList(newVertices.length);
        for (final Vector newVertex : newVertices) {
            newVertexList.add(newVertex);
        }
        vertexList = newVertexList;
    }

    public final void setVertexList(final List vertices) {
        // Stores the caller's list without copying, so later changes to that list change this
        // polygon.
        vertexList = vertices;
    }
}
