/*
 * Draws list items through a ShuffleIndexer sized when the picker is built. Each round visits
 * every index, no index repeats back to back, and an empty list throws.
 */
package app.geometry;

import java.util.List;

public final class RandomPicker {

    private List items;
    private ShuffleIndexer picker;

    public RandomPicker(List items) {
        this.items = items;
        this.picker = new ShuffleIndexer(items.size(), false);
    }

    public final Object next() {
        return this.items.get(this.picker.next());
    }
}
