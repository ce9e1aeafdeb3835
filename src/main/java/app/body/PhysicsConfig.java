/*
 * Immutable material values read by Contact.solve; the private constructor leaves DEFAULT as the
 * only instance this class creates, so bodies using it share identical values.
 */
package app.body;

public final class PhysicsConfig {
    
    public static final PhysicsConfig DEFAULT = new PhysicsConfig();
    
    private float density        = 1.f;
    private float slop           = 0.10f;
    private float restitution    = 0.35f;
    private float friction       = 0.125f;
    private float stiffness      = 0.35f;

    private PhysicsConfig() {
        ;
    }
    
    public final float getDensity() {
        return density;
    }

    public final float getFriction() {
        return friction;
    }

    public final float getSlop() {
        return slop;
    }

    public final float getStiffness() {
        return stiffness;
    }

    public final float getRestitution() {
        return restitution;
    }
}
