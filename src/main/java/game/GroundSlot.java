/*
 * Spring body for the lower spell slot. It claims points at or below y 190, moves offsets down by
 * 150 and clamps the camera step to x 0..800 at y 40. Its spell is the ground spell of the
 * caster's stage.
 */
package game;

import app.geometry.Mathf;
import app.geometry.Vector;

final class GroundSlot extends SpringBody {

    private SpellCaster caster;

    GroundSlot(SpellCaster spellCaster, SpellCaster renderer) {
        // The left-side spring, built with 90 degrees; the right one uses -90.
        super(renderer, 90.0f, 75.0f);
        this.caster=spellCaster;
    }

    @Override
    public final boolean isInside(float x, float y) {
        // Counts as inside only at y ≤ 190. SkySlot needs y ≥ 290, so the band between
        // belongs to neither.
        return y<=190.0f;
    }

    @Override
    public final void setOffset(Vector vector) {
        // Changes the given vector in place; for example, (10, 200) becomes (10, 50).
        vector.y-=150.0f;
    }

    @Override
    public final boolean hasHorizontalBias() {
        return true;
    }

    @Override
    public final void computeStep(float cameraX, Vector vector) {
        // Camera x is clamped to 0..800, with a fixed y of 40.
        vector.setXY(Mathf.clamp(cameraX, 0.0f, 800.0f), 40.0f);
    }

    @Override
    public final SpellType getSpellType() {
        // Read from the stage on every call, so a change of the stage's ground spell shows at
        // once.
        return this.caster.stage.getGroundSpell();
    }
}
