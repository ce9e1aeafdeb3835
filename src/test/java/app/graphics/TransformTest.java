/*
 * Checks that a transform built again from the same vector, numbers and flags is found in a
 * `HashSet`, which needs `equals` and `hashCode` to agree over all five arguments.
 */
package app.graphics;

import static org.junit.Assert.assertTrue;

import app.geometry.Vector;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** Transforms as keys. */
public class TransformTest {

  @Test
  public void equalTransformIsFoundInASet() {
    Set<Transform> set = new HashSet<>();
    set.add(new Transform(new Vector(1, 2), 2f, 30f, true, false));

    // This is a new instance, with a new `Vector` inside it, so the lookup cannot succeed by
    // identity.
    assertTrue(set.contains(new Transform(new Vector(1, 2), 2f, 30f, true, false)));
  }
}
