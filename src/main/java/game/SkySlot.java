/*
 * Sky-side SpringBody for a SpellCaster. It claims touches at y 290 or higher, lifts offsets by
 * 150 and reports a horizontal bias. Its step point has a fixed y of 440 and an x clamped to 0 to
 * 800, so a camera x of -20 gives 0 and 900 gives 800. Its spell is the caster's stage sky spell.
 */
package game;

import app.geometry.Mathf;
import app.geometry.Vector;

final class SkySlot extends SpringBody {

    private SpellCaster caster;

    SkySlot(SpellCaster spellCaster, SpellCaster renderer) {
        // The right-side spring, built with -90 degrees; the left one uses 90.
        super(renderer, -90.0f, 75.0f);
        this.caster=spellCaster;
    }

    @Override
    public final boolean isInside(float x, float y) {
        // Counts as inside only at y ≥ 290. GroundSlot needs y ≤ 190, so the band between
        // belongs to neither.
        return y>=290.0f;
    }

    @Override
    public final void setOffset(Vector vector) {
        // Changes the caller's vector in place; for example, y 100 becomes 250.
        vector.y+=150.0f;
    }

    @Override
    public final boolean hasHorizontalBias() {
        return true;
    }

    @Override
    public final void computeStep(float cameraX, Vector vector) {
        // Camera x is clamped to 0..800, with a fixed y of 440.
        vector.setXY(Mathf.clamp(cameraX, 0.0f, 800.0f), 440.0f);
    }

    @Override
    public final SpellType getSpellType() {
        // Read on every call, so a change to the stage's sky spell shows up at once.
        return this.caster.stage.getSkySpell();
    }
}
