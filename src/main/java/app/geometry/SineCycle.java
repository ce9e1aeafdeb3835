/*
 * Sine oscillation between min and max, driven by a degree angle that advances by a fixed step on
 * each call and wraps so it stays at or below 180.
 */
package app.geometry;

public final class SineCycle extends Cycle {

    private final float start;
    private final float center;
    private final float radius;
    private float angle;
    private float step;

    public SineCycle(float start, float min, float max, float stepsPerHalfPeriod) {
        this.start = Mathf.wrapDegrees(start);
        // This is degrees per advance: stepsPerHalfPeriod = 90 gives 2, so min to max takes 90
        // advances. Zero gives infinity and throws below.
        this.step = 180.0F / stepsPerHalfPeriod;
        if (this.step >= 360.0F) {
            throw new IllegalArgumentException("min-to-max too small");
        }
        // min 10 and max 30 give center 20 and radius 10; taking abs makes swapped bounds behave
        // the same.
        this.center = (min + max) * 0.5F;
        this.radius = Math.abs(max - min) * 0.5F;
        reset();
    }

    @Override
    public final void reset() {
        this.angle = this.start;
    }

    @Override
    public final void advance() {
        this.angle += this.step;
        if (this.angle > 180.0F) {
            this.angle -= 360.0F;
        }
    }

    @Override
    public final float valueAt(float m) {
        // Samples m steps ahead without changing angle.
        return this.center + (this.radius * Mathf.sinDeg(this.angle + (this.step * m)));
    }
}
