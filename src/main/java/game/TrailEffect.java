/*
 * Spark trail: begin redirects a target spell's drawn quads into this effect through QuadBatch's
 * sink, and a preallocated ring of 256 sparks holds the particles. step updates the live sparks
 * and cuts the live count at the first one aged 30; render draws them with one texture, fading
 * each by age.
 */
package game;

import app.body.BaseBody;
import app.geometry.Mathf;
import app.graphics.QuadBatch;
import app.texture.Texture;
import app.util.ObjectRingBuffer;

public final class TrailEffect extends BaseBody
{
    private static final int LAYER;
    public static final int MAX_PARTICLES = 30;
    private static final float INV_PARTICLE_LIFE;
    int index;
    boolean hasCurrent;
    Spell target;
    private DamageType damageType;
    int activeCount;
    private QuadConsumer drawState;
    boolean[] flags;
    private Texture texture;
    ObjectRingBuffer particles;

    static {
        LAYER = ResourceIds.makeImageId(12, 0);
        // MAX_PARTICLES, 30, doubles as the age at which step retires sparks, so age/30 runs from
        // 0 to 1.
        INV_PARTICLE_LIFE = 1.0f / TrailEffect.MAX_PARTICLES;
    }

    public TrailEffect(final Texture texture) {
        this.drawState = new QuadForwarder(this);
        this.flags = new boolean[0];
        this.texture = texture;
        this.particles = new ObjectRingBuffer();
        for (int i = 0; i < 256; ++i) {
            this.particles.write(new Spark(this));
        }
    }

    public final void reset() {
        this.activeCount = 0;
    }

    public final void setFlags(final boolean[] flags) {
        this.index = 0;
        // index restarts at 0, and hasCurrent is true only if the new array is non-empty.
        this.hasCurrent = (this.index < (this.flags = flags).length);
    }

    public final void begin(final Spell target, final DamageType damageType) {
        this.target = target;
        this.damageType = damageType;
        // Route the target's quads into this effect instead of drawing them
        QuadBatch.setSink(this.drawState);
        // Texture binds are suppressed while the body is drawn at alpha 0; the flag and the sink
        // must both be restored afterwards or later drawing stays redirected.
        QuadBatch.setTextureBindingDisabled(true);
        target.drawBody(0.0f);
        QuadBatch.setTextureBindingDisabled(false);
        QuadBatch.setSink(QuadBatch.defaultSink);
    }

    @Override
    public final void step() {
        for (int i = 0; i < this.activeCount; ++i) {
            final Spark spark = (Spark)this.particles.peek(i);
            spark.update();
            // That spark and every one after it are dropped by cutting activeCount to its index.
            if (spark.age >= 30) {
                this.activeCount = i;
                break;
            }
        }
    }

    @Override
    public final void render(final float alpha) {
        if (this.activeCount <= 0) {
            return;
        }
        QuadBatch.bindTexture(this.texture);
        int lastAge = -1;
        for (int i = this.activeCount - 1; i >= 0; --i) {
            final Spark spark = (Spark)this.particles.peek(i);
            final int age = spark.age;
            // The fade colour only changes when the age changes
            if (lastAge != age) {
                lastAge = age;
                // Input 0.8 to 1, ages 24 to 30, maps onto fade 1 to 0: age 27 at alpha 0 gives
                // 0.9 and a fade of 0.5.
                final float remap = Mathf.remap((age + alpha) * TrailEffect.INV_PARTICLE_LIFE, 0.8f, 1.0f, 1.0f, 0.0f);
                QuadBatch.setColorRgba(remap, remap, remap, remap);
            }
            spark.render(alpha);
        }
    }

    @Override
    public final int getDrawOrder() {
        return TrailEffect.LAYER;
    }

    @Override
    public final boolean isActive() {
        // Never reports inactive; reset only empties it by zeroing activeCount, which render then
        // skips.
        return true;
    }
}
