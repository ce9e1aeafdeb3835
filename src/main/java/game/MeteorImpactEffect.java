/*
 * Short-lived meteor impact: eight smoke puffs that grow, rise and fade over 15 steps, plus an
 * impact circle that expands and darkens during the first 8. The constructor fixes the puff
 * offsets once, step only counts age, and render derives every size and colour from age plus the
 * render alpha.
 */
package game;

import app.body.BaseBody;
import app.geometry.Mathf;
import app.graphics.QuadBatch;
import app.texture.Image;

public final class MeteorImpactEffect extends BaseBody {
    private static final int DURATION;
    private static final float INV_DURATION;
    private static final int IMPACT_FRAME;
    private static final float INV_IMPACT_FRAME;
    private int age;
    private float originX;
    private float originY;
    private Image impactTexture;
    private Image smokeTexture;
    private int layer;
    private float[] offsetX;
    private float[] offsetY;

    static {
        DURATION = 15;
        INV_DURATION = 1.0f / MeteorImpactEffect.DURATION;
        // IMPACT_FRAME is Math.round(7.5), which is 8; the inverse values turn a time into a
        // fraction from 0 to 1.
        IMPACT_FRAME = Math.round(7.5f);
        INV_IMPACT_FRAME = 1.0f / MeteorImpactEffect.IMPACT_FRAME;
    }

    public MeteorImpactEffect(final GameContext gameScreen, final float x) {
        this.age = 0;
        this.offsetX = new float[8];
        this.offsetY = new float[8];
        this.layer = ResourceIds.makeTileId(22, gameScreen.getSeed());
        this.impactTexture = gameScreen.getResourceManager().loadImage("spells/over/meteor_impact_circle.png");
        this.smokeTexture = gameScreen.getResourceManager().loadImage("spells/over/smoke_white_puff_1.png");
        this.originX = x;
        this.originY = 20.0f;
        // Scatter the smoke puffs on a flattened arc at random distances
        float angle = 0.0f;
        // Angles step by 25.714285, about 180/7, so the eight puffs run from 0 to 180 degrees;
        // each radius is random in 11 to 35 and y is scaled by 1.25.
        for (int i = 0; i < 8; ++i) {
            final float radius = Mathf.nextFloat(11.0f, 35.0f);
            this.offsetX[i] = Mathf.cosDeg(angle) * radius;
            this.offsetY[i] = radius * Mathf.sinDeg(angle) * 1.25f;
            angle += 25.714285f;
        }
        // One random puff sits at the centre
        final int centerIndex = Mathf.nextInt(8);
        this.offsetX[centerIndex] = 0.0f;
        this.offsetY[centerIndex] = 0.0f;
    }

    @Override
    public final int getDrawOrder() {
        return this.layer;
    }

    @Override
    public final void step() {
        ++this.age;
    }

    @Override
    public final boolean isActive() {
        // True for ages 0 to 14, so the effect lasts 15 calls to step.
        return this.age < MeteorImpactEffect.DURATION;
    }

    @Override
    public final void render(final float alpha) {
        final float time = this.age + alpha;
        final float progress = time * MeteorImpactEffect.INV_DURATION;
        // Over the 15 steps the puffs grow from scale 3 to 5 and their offsets spread from 1x to
        // 3x.
        final float smokeScale = 3.0f + 2.0f * progress * progress;
        final float spread = 1.0f + 2.0f * progress;
        float fade;
        // Full strength until a third of the way; 1.4925373, about 1/0.67, then brings remaining
        // to 0 at progress 1. At progress 0.665, remaining is 0.5 and fade is 0.25.
        if (progress > 0.33f) {
            final float remaining = 1.0f - (progress - 0.33f) * 1.4925373f;
            fade = remaining * remaining;
        }
        else {
            fade = 1.0f;
        }
        // The tint is multiplied by fade in every channel, so colour and alpha fade together.
        QuadBatch.setColorRgba(0.99f * fade, 0.85f * fade, 0.31f * fade, fade);
        QuadBatch.pushMatrix();
        QuadBatch.translate(this.originX, progress * 10.0f + (this.originY + 19.0f));
        // Shifts by half the scaled puff size so each puff is centred on its offset point.
        QuadBatch.translate(-this.smokeTexture.halfWidth * smokeScale, -this.smokeTexture.halfHeight * smokeScale);
        for (int i = 0; i < 8; ++i) {
            QuadBatch.pushMatrix();
            QuadBatch.translate(this.offsetX[i] * spread, this.offsetY[i] * spread);
            QuadBatch.scale(smokeScale);
            this.smokeTexture.draw();
            QuadBatch.popMatrix();
        }
        QuadBatch.popMatrix();
        // The impact ring is only shown during the first frames
        if (time < MeteorImpactEffect.IMPACT_FRAME) {
            // At time 4, impactProgress is 0.5, giving scale 1.45 and shade 0.25.
            final float impactProgress = MeteorImpactEffect.INV_IMPACT_FRAME * time;
            final float impactRemaining = 1.0f - impactProgress;
            final float shade = impactRemaining * impactRemaining;
            QuadBatch.setColorRgba(shade, shade, shade, 0.0f);
            QuadBatch.pushMatrix();
            QuadBatch.translate(this.originX, this.originY);
            QuadBatch.scale(0.65f + 1.6f * impactProgress);
            QuadBatch.translate(-this.impactTexture.halfWidth, -8.0f);
            this.impactTexture.draw();
            QuadBatch.popMatrix();
        }
    }
}
