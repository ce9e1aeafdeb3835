package app.body;

import app.geometry.Bounds;
import app.geometry.Matrix;
import app.geometry.Vector;

/**
 * Body is a physical entity with size.
 */
public abstract class Body 
{
    /**
     * Scratch output for clipContact, shared by every body, with up to 4 points. A Contact keeps
     * element 0 of each array, so it must be solved before another contact is created, and only
     * one thread may do this.
     */
    private static final Vector [] tmpPointsA = new Vector[4];
    private static final Vector [] tmpPointsB = new Vector[4];

    /**
     * Returned by reference. Callers such as Contact.solve change them in place.
     */
    private final Vector position = new Vector();
    private final Vector velocity = new Vector();

    /**
     * Returns the position vector.
     * 
     * @return the absolute position
     */
    public Vector getPosition() {
        return position;
    }

    /**
     * Returns the velocity vector.
     * 
     * @return the absolute velocity
     */
    public Vector getVelocity() {
        return velocity;
    }

    public void setPosition(final float x, final float y) {
        position.setXY(x, y);
    }

    public void setVelocity(final float x, final float y) {
        velocity.setXY(x, y);
    }

    /**
     * Checks if two bodies are overlapping in broad phase collision detection.
     * 
     * @param a body A
     * @param b body B
     * @return true if bounds of A intersect bounds of B, false otherwise
     */
    public static boolean overlaps (final Body a, final Body b) {
        final Bounds aB = a.getBounds();
        final Bounds bB = b.getBounds();
        // Broad phase only. True does not guarantee a contact.
        return aB.intersects(bB);
    }

    /**
     * Creates a contact between two bodies.
     * 
     * @param a
     * @param b
     * @return Contact between given bodies, null if there is no contact.
     */
    public static Contact createContact(final Body a, final Body b) {
        
        Collision hit = null;

        // Dispatches on which side is a cluster. The returned Contact always gets the original a
        // and b, even when the Collision's bodies are cluster parts.
        if (b instanceof BodyCluster) {

            final BodyCluster clusterB = (BodyCluster)b;

            if (a instanceof BodyCluster) {
                final BodyCluster clusterA = (BodyCluster)a;
                // a is passed first, so a's parts are tested against b's grid.
                hit = BodyCluster.findEarliestHitBetween(clusterA, clusterB);
            } else {
                hit = BodyCluster.findEarliestHitInGrid(a, clusterB);
            }

        } else if (a instanceof BodyCluster) {

            final BodyCluster clusterA = (BodyCluster)a;
            hit = BodyCluster.findEarliestHitAgainst(clusterA, b);

        } else hit = Body.computeManifold(a, b);

        if (hit != null) {

            final Body bodyA = hit.getBodyA();

            final Vector [] vA = bodyA.getVertices();
            final Vector pA = bodyA.getPosition();
            final Vector vAv = bodyA.getVelocity();
            final Matrix mA = bodyA.getRotation();

            final Body bodyB = hit.getBodyB();

            final Vector [] vB = bodyB.getVertices();
            final Vector pB = bodyB.getPosition();
            final Vector vBv = bodyB.getVelocity();
            final Matrix mB = bodyB.getRotation();

            final int points = PolygonCollider.clipContact(
                    vA, pA, vAv, mA,
                    vB, pB, vBv, mB, hit,
                    tmpPointsA, tmpPointsB);

            // If clipping yields no points, the result is null even though a collision was found.
            if (points > 0)
                return new Contact(tmpPointsA, tmpPointsB, points,
                        hit.normal, hit.time, a, b);
        }

        return null;
    }

    /***
     * Perform Collision between two Bodies based
     * on their Vertices + Velocity
     * 
     * @param a body A
     * @param b body B
     */
    public static void collide(final Body a, final Body b) {
        
        final Contact c = createContact(a, b);
        
        if (c != null) 
            c.solve();
    }

    /**
     * Computes contact between two bodies
     * 
     * @param a
     * @param b
     * @return collision, or null
     */
    public static Collision computeManifold(final Body a, final Body b)
    {
        // Reads the fields directly, not through the overridable getters.
        final Vector A = a.position;
        final Vector Av = a.velocity;
        final Vector[] vA = a.getVertices();
        final Matrix mA = a.getRotation();

        final Vector B = b.position;
        final Vector Bv = b.velocity;
        final Vector[] vB = b.getVertices();
        final Matrix mB = b.getRotation();

        final Collision c = PolygonCollider.computeContact(vA, A, Av, mA, vB, B, Bv, mB);
        // Bodies are attached only on a hit.
        if (c != null)
            c.setBodies(a, b);
        return c;
    }

    public abstract void step();
    public abstract void integrate();
    public abstract float getAngularVelocity();
    public abstract Bounds getBounds();
    public abstract int getLayer();
    public abstract int getCollisionMask();
    public abstract float getInvInertia();
    public abstract float getInvMass();
    public abstract Vector[] getVertices();
    public abstract Matrix getRotation();
    public abstract void collideWith(final Body body);
    public abstract void collectOverlaps(final Bounds b, final ContactListener collector);
    public abstract void setAngularVelocity(final float a);
    public abstract PhysicsConfig getMaterial();
    public abstract boolean isActive();
}
