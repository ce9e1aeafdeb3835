/*
 * Checks that vectors with equal components count as one key in a `HashSet`, including when a zero
 * component carries a sign.
 */
package app.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** Vectors as keys. */
public class VectorTest {

  @Test
  public void equalVectorsAreOneEntryOfASet() {
    Set<Vector> set = new HashSet<>();
    set.add(new Vector(1.5f, -2f));
    set.add(new Vector(0f, 3f));
    // This is a duplicate of the first vector, so the set must still hold two entries.
    set.add(new Vector(1.5f, -2f));

    assertEquals(2, set.size());
    assertTrue(set.contains(new Vector(1.5f, -2f)));
    // The stored vector has `0f` and this one has `-0f`, so the test expects equality and hashing
    // to treat the two zeros as the same.
    assertTrue(set.contains(new Vector(-0f, 3f)));
  }
}
