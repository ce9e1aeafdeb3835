/*
 * Holds combos both in a list and keyed by name, along with a pending count and a per-turn maximum
 * set at construction.
 */
package game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ComboGroup {

    int pendingCount;

    Map combosByName = new HashMap();

    List combos = new ArrayList();

    int maxPerTurn;

    ComboGroup(int max) {
        maxPerTurn=max;
    }

}
