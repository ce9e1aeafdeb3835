/*
 * Checks PolygonCollider.clipContact against a 10x2 plank centred at the origin, with no rotation,
 * no velocity and collision normal (0, 1).
 */
package app.body;

import static org.junit.Assert.assertEquals;

import app.geometry.Matrix;
import app.geometry.Vector;
import org.junit.Test;

/** Contact points of two touching polygons. */
public class PolygonColliderTest {

  private static final Vector[] PLANK = Vector.fromPairs(-5, -1, 5, -1, 5, 1, -5, 1);
  private static final Matrix UPRIGHT = new Matrix(0f);
  private static final Vector STILL = new Vector();

  /**
   * Returns the number of contact points and writes the shape's points into outA and the plank's
   * into outB, as the assertions below read them.
   */
  private static int clip(Vector[] shapeA, Vector positionA, Vector[] outA, Vector[] outB) {
    return PolygonCollider.clipContact(shapeA, positionA, STILL, UPRIGHT, PLANK, new Vector(), STILL,
        UPRIGHT, new Collision(new Vector(0, 1), 0f), outA, outB);
  }

  @Test
  public void cornerOnTheEndOfAnEdgeIsTheContactPoint() {
    Vector[] outA = new Vector[2];
    Vector[] outB = new Vector[2];
    // A box resting flat on the plank first: an edge on each side.
    clip(Vector.fromPairs(-1, -1, 1, -1, 1, 1, -1, 1), new Vector(0, 2), outA, outB);

    // Then a triangle's lower corner dips into the plank right at its end.
    int count = clip(Vector.fromPairs(0, -1.5f, 2, 1.5f, -2, 1.5f), new Vector(5, 2), outA, outB);

    assertEquals(1, count);
    // The corner (0, -1.5) moved by (5, 2) lands at (5, 0.5), half a unit inside the plank's top
    // at y = 1. Its plank point is that edge's end, (5, 1).
    assertEquals(5f, outA[0].x, 1e-6f);
    assertEquals(0.5f, outA[0].y, 1e-6f);
    assertEquals(5f, outB[0].x, 1e-6f);
    assertEquals(1f, outB[0].y, 1e-6f);
  }
}
