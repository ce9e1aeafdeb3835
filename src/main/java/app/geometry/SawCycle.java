/*
 * Sawtooth Cycle whose phase climbs from 0 toward 1 in fixed steps and then wraps, mapped to a
 * value that falls from 0 toward -360.
 */
package app.geometry;

public final class SawCycle extends Cycle {

    private final float offset;
    private final float range;
    private float phase;
    private float step;

    public SawCycle(float periodSteps) {
        this.offset = 0.0F;
        this.range = -360.0F;
        this.phase = 0.0F;
        // step is the phase fraction per advance, so periodSteps = 4 gives step 0.25 and one
        // cycle every 4 advances.
        this.step = 1.0F / periodSteps;
    }

    @Override
    public final void reset() {
        this.phase = 0.0F;
    }

    @Override
    public final void advance() {
        this.phase += this.step;
        if (this.phase >= 1.0F) {
            this.phase -= 1.0F;
        }
    }

    @Override
    public final float valueAt(float extra) {
        // Samples a fraction of a step ahead without changing phase: phase 0.75, step 0.25 and
        // extra 0.5 give p 0.875 and a value of -315.
        float p = this.phase + (this.step * extra);
        if (p >= 1.0F) {
            p -= 1.0F;
        }
        return this.offset + (this.range * p);
    }
}
