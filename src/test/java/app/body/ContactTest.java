/*
 * Checks friction in Contact.solve with two 2x2 boxes: the lower one moves right at 3, the upper
 * one moves right at 1 while falling, and they touch at the origin with normal (0, -1).
 */
package app.body;

import static org.junit.Assert.assertTrue;

import app.geometry.Vector;
import org.junit.Test;

/** The response of a contact between two moving bodies. */
public class ContactTest {

  private static PhysicsBody box(float x, float y, float velocityX, float velocityY) {
    PhysicsBody body = new PhysicsBody(Vector.fromPairs(-1, -1, 1, -1, 1, 1, -1, 1), true);
    body.setPosition(x, y);
    body.setVelocity(velocityX, velocityY);
    return body;
  }

  @Test
  public void frictionPullsBothBodiesTowardsTheirCommonSpeed() {
    PhysicsBody below = box(0, -1, 3, 0);
    PhysicsBody above = box(0, 1, 1, -1);

    // The upper box lands on the lower one, which slides faster to the right.
    new Contact(new Vector[] {new Vector(0, 0)}, new Vector[] {new Vector(0, 0)}, 1,
        new Vector(0, -1), 0f, below, above).solve();

    // Only the direction of each change is checked, not its size.
    assertTrue(below.getVelocity().x < 3);
    assertTrue(above.getVelocity().x > 1);
  }
}
