/*
 * Hands out the indices 0 to size-1 in rounds, each a random permutation that is reshuffled once
 * used up. Unless repeats are allowed, a new round never starts with the index that ended the
 * previous one.
 */
package app.geometry;

public final class ShuffleIndexer {

    private final int[] indices;
    private final boolean allowRepeat;
    private int position;

    public ShuffleIndexer(int size, boolean allowRepeat) {
        if (size <= 0) {
            throw new IllegalArgumentException("Size must be >= 1");
        }
        if (size == 1) {
            // A single index cannot avoid repeating, so the no-repeat rule is switched off.
            allowRepeat = true;
        }
        this.indices = new int[size];
        for (int i = 0; i < size; i++) {
            this.indices[i] = i;
        }
        this.allowRepeat = allowRepeat;
        // Setting position to size makes the shuffle below cover the whole array.
        this.position = size;
        shuffle();
    }

    public final int next() {
        if (this.position == this.indices.length) {
            int last = this.indices[this.indices.length - 1];
            shuffle();
            if (!this.allowRepeat && this.indices[0] == last && this.indices.length > 1) {
                // Swaps the repeated index with a slot picked from 1 onward.
                int p1 = Mathf.nextInt(this.indices.length - 1) + 1;
                int t = this.indices[0];
                this.indices[0] = this.indices[p1];
                this.indices[p1] = t;
            }
        }
        return this.indices[this.position++];
    }

    private void shuffle() {
        for (int i = 0; i < this.position; i++) {
            // Each slot i swaps with one picked from i onward, a Fisher-Yates pass, and afterwards
            // position restarts at 0.
            int p1 = Mathf.nextInt(this.indices.length - i) + i;
            int t = this.indices[i];
            this.indices[i] = this.indices[p1];
            this.indices[p1] = t;
        }
        this.position = 0;
    }
}
