package app.body;

import app.geometry.Bounds;
import app.geometry.Matrix;
import app.geometry.Vector;

/**
 * Base class for simple bodies with a fixed triangle shape,
 * default material and empty bounds.
 */
public abstract class BaseBody extends Body implements Renderable {

    /**
     * Shared by every instance and never changed in this class.
     */
    private static Bounds emptyAabb = new Bounds(0, 0);
    private static Vector[] triangle = Vector.fromPairs(0f, 0f, 5f, 0f, 0f, 5f);
    private static Matrix identityRotation = new Matrix(0f);

    @Override
    public final PhysicsConfig getMaterial() {
        return PhysicsConfig.DEFAULT;
    }

    public abstract int getDrawOrder();

    @Override
    public void collideWith(Body sample) {
        // no collision response
    }

    @Override
    public Bounds getBounds() {
        return emptyAabb;
    }

    @Override
    public void integrate() {
        // bounds stay empty
    }

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public int getCollisionMask() {
        return 0;
    }

    /**
     * Reports a contact for any bounds, without an overlap test, tagged with getDrawOrder.
     */
    @Override
    public void collectOverlaps(Bounds bounds, ContactListener visitor) {
        visitor.onContact(this, getDrawOrder());
    }

    @Override
    public void render(float dt) {
    }

    @Override
    public final float getAngularVelocity() {
        return 0f;
    }

    @Override
    public final void setAngularVelocity(float value) {
    }

    /**
     * Inverse mass and inertia are fixed at 1 for every subclass.
     */
    @Override
    public final float getInvMass() {
        return 1;
    }

    @Override
    public final float getInvInertia() {
        return 1;
    }

    @Override
    public final Vector[] getVertices() {
        return triangle;
    }

    @Override
    public final Matrix getRotation() {
        return identityRotation;
    }
}
