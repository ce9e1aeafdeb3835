/*
 * A SpringBody for a SpellCaster's staff. It hit-tests against the owner's hiveVertices, always
 * steps toward SpellCaster.CENTER and reports whatever spell the owner's stage gives for its
 * staff. The second caster is handed to the superclass.
 */
package game;

import app.geometry.Shapes;
import app.geometry.Vector;

final class StaffSlot extends SpringBody {
    private SpellCaster owner;

    StaffSlot(SpellCaster owner, SpellCaster renderer) {
        super(renderer, 0.0f, 180.0f);
        this.owner = owner;
    }

    @Override
    public final boolean isInside(float x, float y) {
        return Shapes.containsPoint(owner.hiveVertices, x, y);
    }

    @Override
    public final boolean hasVerticalBias() {
        return true;
    }

    @Override
    public final void setOffset(Vector offset) {
        // Adjusts the passed vector in place, 150 units along negative x, and leaves y as it is.
        offset.x -= 150.0f;
    }

    @Override
    public final void computeStep(float interpolation, Vector step) {
        step.set(SpellCaster.CENTER);
    }

    @Override
    public final SpellType getSpellType() {
        return owner.stage.getStaffSpell();
    }
}
