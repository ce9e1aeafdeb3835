/*
 * Checks that two separately built points with the same x and y find the same entry in a
 * `HashMap`.
 */
package app.geometry;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Integer points as keys. */
public class IntPointTest {

  private static IntPoint point(int x, int y) {
    // The byte argument is only what the constructor takes. The coordinates are then set through
    // the public fields.
    IntPoint point = new IntPoint((byte) 0);
    point.x = x;
    point.y = y;
    return point;
  }

  @Test
  public void equalPointFindsTheMapEntry() {
    Map<IntPoint, String> map = new HashMap<>();
    map.put(point(3, 4), "tile");

    // A different but equal instance finds the entry only if `equals` and `hashCode` both depend
    // on x and y alone.
    assertEquals("tile", map.get(point(3, 4)));
  }
}
