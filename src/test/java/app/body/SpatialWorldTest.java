/*
 * Checks that a rectangle query still finds an entity added right after a step that dropped many
 * others. The world gets one entity that stays and 32 that report themselves inactive, `step` runs
 * so the 32 leave, and then a new entity is added and queried. The query is expected to return
 * only that new entity, with nothing left over from the removed ones.
 */
package app.body;

import static org.junit.Assert.assertEquals;

import app.geometry.Bounds;
import java.util.Collections;
import org.junit.Test;

/** Rectangle queries of the world between steps. */
public class SpatialWorldTest {

  /** An entity on layer 1 with fixed bounds; one that reports isActive false leaves at the next step. */
  private static final class Entity extends BaseBody {
    /**
     * Only `minX`, `maxX` and `maxY` are set below, so the other bounds keep the values a new
     * `Bounds` starts with.
     */
    private final Bounds bounds = new Bounds();
    private final boolean kept;

    Entity(int minX, int maxX, boolean kept) {
      bounds.minX = minX;
      bounds.maxX = maxX;
      bounds.maxY = 10;
      this.kept = kept;
    }

    @Override
    public Bounds getBounds() {
      return bounds;
    }

    @Override
    public int getLayer() {
      return 1;
    }

    @Override
    public int getDrawOrder() {
      return 0;
    }

    @Override
    public boolean isActive() {
      return kept;
    }

    @Override
    public void step() {
    }
  }

  @Test
  public void entityAddedAfterAStepThatRemovedManyIsFound() {
    SpatialWorld world = new SpatialWorld(800, 480);
    world.addEntity(new Entity(50, 60, true));
    // Thirty-two entities share the span 0 to 10 and report `isActive` false, so all of them leave
    // during the one `step` below.
    for (int i = 0; i < 32; i++) {
      world.addEntity(new Entity(0, 10, false));
    }
    world.step();

    Entity added = new Entity(10, 20, true);
    world.addEntity(added);

    // Only the entity spanning x 10 to 20 may answer. The kept entity lies at x 50 to 60, and the
    // removed ones must not come back.
    assertEquals(Collections.singletonList(added), world.queryRect(15, 5, 2, 1));
  }
}
