/*
 * Physics body built from an outline that reports itself on the TERRAIN layer, while its
 * collectOverlaps never calls the listener, so queries through it find no contacts.
 */
package game;

import app.body.ContactListener;
import app.body.PhysicsBody;
import app.geometry.Bounds;
import app.geometry.Vector;

final class IdleSpellState extends PhysicsBody {
    private Stage owner;

    IdleSpellState(final Stage owner, final Vector[] outline) {
        super(outline, false);
        this.owner = owner;
    }

    @Override
    public final int getLayer() {
        return Layer.TERRAIN;
    }

    @Override
    public final void collectOverlaps(final Bounds bounds, final ContactListener contactListener) {
    }
}
