/*
 * Contract for a periodic value that can be reset, stepped and sampled between steps.
 */
package app.geometry;

public abstract class Cycle {
    public abstract void reset();
    public abstract void advance();
    public abstract float valueAt(float f);
}
