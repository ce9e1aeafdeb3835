/*
 * Holds one contact as a normal vector and a time, with the two bodies attached later through
 * setBodies, which leaves both null until called; toString prints only the normal and the time.
 */
package app.body;

import app.geometry.Vector;

public final class Collision {

    public float time;
    public Vector normal;
    private Body bodyA;
    private Body bodyB;

    public Collision(final Vector normal, final float time) {
        this.normal = normal;
        this.time = time;
    }

    public final void setBodies(final Body a, final Body b) {
        bodyA = a;
        bodyB = b;
    }

    public final Body getBodyA() {
        return bodyA;
    }

    public final Body getBodyB() {
        return bodyB;
    }

    @Override
    public final String toString() {
        return "normal=" + normal + ", time=" + time;
    }
}
