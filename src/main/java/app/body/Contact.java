/*
 * Holds one contact between two bodies, reduced to a single point per body, plus the normal and
 * time of impact, and applies the response in solve. The constructor averages several clipped
 * points into one. solve first pushes positions apart when time is negative, then builds an
 * impulse along the normal from the relative velocity at the contact points, with angular velocity
 * in degrees, and applies normal, angular and tangential changes to each body whose inverse mass
 * is positive. compareTo orders contacts by time.
 */
package app.body;

import app.geometry.Mathf;
import app.geometry.Vector;

import java.util.List;

/**
 * Describes a single collision response between two bodies.
 */
public class Contact implements Comparable 
{
    private static final com.google.code.microlog4android.Logger LOG = 
        com.google.code.microlog4android.LoggerFactory.getLogger(Contact.class);

    private static List list = null;

    /**
     * Time of impact from the collision; solve treats a negative value as overlap that needs a
     * position push.
     */
    public float time;

    private Vector localA, localB;
    private boolean multiPoint;
    private Vector normal;
    private Body bodyA, bodyB;

    /**
     * Earlier times sort first; a difference of zero returns 1.
     */
    @Override
    public int compareTo(final Object other) {
        final Contact b = ((Contact)other); 
        final float diff = this.time - b.time;
        return diff >= 0.f ? 1 : -1;
    }

    @Override
    public String toString() {
        return "Contact("+multiPoint+"), N="+normal+", t="+time+" {"+bodyA+"-"+bodyB+"}";
    }
    
    /**
     * Requires at least one point and two non-null bodies, else it throws; it keeps pointsA[0] and
     * pointsB[0] themselves, and Body passes shared static arrays, so a contact must be solved
     * before the next one is built, as collide does.
     */
    public Contact(final Vector[] pointsA, final Vector[] pointsB, 
            final int points, final Vector N, final float t,
            final Body a, final Body b)
    {
        if (points == 0) 
            throw new RuntimeException("Cn=0");
        
        if (a == null || b == null) 
            throw new RuntimeException("nullbod:"+a+","+b);

        bodyA = a;
        bodyB = b;

        normal = N;
        time = t;

        if (points > 1) {

            multiPoint = true;

            // Despite the names these accumulate sums; points (0,0) and (2,4) average to (1,2).
            float maxAx = 0, maxAy = 0;
            float maxBx = 0, maxBy = 0;

            for (int i=0; i < points; ++i) {
                maxBx += pointsB[i].x;
                maxBy += pointsB[i].y;
                maxAx += pointsA[i].x;
                maxAy += pointsA[i].y;
            }

            // The average overwrites the first point in place, which is the one kept below.
            pointsA[0].setXY(maxAx / points, maxAy / points);
            pointsB[0].setXY(maxBx / points, maxBy / points);
        }

        localA = pointsA[0];
        localB = pointsB[0];
    }

    /**
     * Averages two material values and clamps to 0..1, e.g. 0.1 and 0.5 give 0.3, and 0.8 and 1.6
     * give 1.
     */
    private static float clampAverage(final float a, final float b) {
        return Mathf.clamp((a + b) * 0.5f, 0.f, 1.f);
    }

    public final void solve ()
    {
        // Overlap push: with inverse masses 1 and 1, stiffness 0.35 and dx 2, mM is 0.175, so A
        // moves +0.35 and B -0.35, a total of stiffness times dx split by inverse mass; bodies
        // with zero inverse mass are not moved.
        if (time < 0.0f) {

            float stiffness = Math.max(
                    bodyA.getMaterial().getStiffness(), 
                    bodyB.getMaterial().getStiffness());

            final Vector A = this.localA;
            final Vector B = this.localB;

            final float dx = B.x - A.x;
            final float dy = B.y - A.y;

            final float mA = bodyA.getInvMass();
            final float mB = bodyB.getInvMass();
            final float mM = stiffness / (mA + mB);

            if (mA > 0) {
                final Vector posA = bodyA.getPosition();
                posA.x += dx * mA * mM;
                posA.y += dy * mA * mM;
            }
            
            if (mB > 0) {
                final Vector posB = bodyB.getPosition();
                posB.x -= dx * mB * mM;
                posB.y -= dy * mB * mM;
            }
        }

        final PhysicsConfig confA = bodyA.getMaterial();
        final PhysicsConfig confB = bodyB.getMaterial();

        // mu, from slop, scales the tangential impulse; cr is from restitution; tu uses only body
        // B's friction.
        final float mu = clampAverage(confA.getSlop(),        confB.getSlop());
        final float cr = clampAverage(confA.getRestitution(), confB.getRestitution());
        final float tu = Mathf.clamp(confB.getFriction(), 0.f, 1.f);

        final Vector N = this.normal;
        final float t = this.time;
        
        final boolean multiPoint = this.multiPoint;
        final Vector A = this.localA;
        final Vector B = this.localB;

        final Body bodyA = this.bodyA;
        final Body bodyB = this.bodyB;

        // Penetrating contacts use the current positions rather than a negative time.
        final float time = t < 0f ? 0f : t;

        final float mA = bodyA.getInvMass();
        final float iA = bodyA.getInvInertia();

        final Vector pA = bodyA.getPosition();
        final Vector vA = bodyA.getVelocity();
        float wA = bodyA.getAngularVelocity();
        
        final float mB = bodyB.getInvMass();
        final float iB = bodyB.getInvInertia();
        
        final Vector pB = bodyB.getPosition();
        final Vector vB = bodyB.getVelocity();
        float wB = bodyB.getAngularVelocity();
        
        // Centres are advanced to the time of impact, and rA and rB are lever arms from them to
        // the contact points.
        final Vector cA = pA.plus(vA.scaled(time));
        final Vector cB = pB.plus(vB.scaled(time));

        final Vector rA = A.minus(cA);
        final Vector rB = B.minus(cB);

        final Vector nA = rA.perpendicular();
        final Vector nB = rB.perpendicular();

        // Degrees to radians (pi / 180); angular velocities are kept in degrees, and 57.29578
        // below converts back.
        final float M  = 0.017453292f;
        // Adds each body's rotational velocity at its lever arm to its linear velocity.
        final Vector vA2 = vA.minus(nA.scaled(-wA*M));
        final Vector vB2 = vB.minus(nB.scaled(-wB*M));

        Vector vV = vA2.minus(vB2);
        // vN is the closing speed along N; positive means separating, and only if the linear
        // velocities alone also separate is no impulse applied.
        float vN = vV.dot(N);

        if (vN > 0.0f) {

            // retry with the linear velocities only
            vV = vA.minus(vB);
            vN = vV.dot(N);

            if (vN > 0.0f) 
                return;
        }

        // Tangent direction: the relative velocity minus its normal part, normalized, and zeroed
        // if it points almost exactly against N.
        final Vector vT = vV.minus(N.scaled(vN));

        vT.normalize();

        if (vT.dot(N) < -0.99) {
            vT.x = 0f;
            vT.y = 0f;
        }

        // Closing slower than 2 gives no extra factor; faster adds tu, e.g. vN -3 with friction
        // 0.125 scales the normal impulse by 1.125 instead of 1.
        final float vS = 2.0f;
        final float f = (-vN) < vS ? 0.f : tu;

        final float massnormal = mA + mB;
        final float crossA = rA.cross(N);
        final float crossB = rB.cross(N);

        // Impulse magnitude over the effective mass from inverse masses and angular terms; it has
        // the sign of vN, so it is negative while closing.
        final float j  = vN / (massnormal + crossA*(iA*crossA) + crossB*(iB*crossB));

        final Vector J_jn = N.scaled(-(f+1) * j);
        final Vector J_jf = vT.scaled(j * mu);
        final Vector J_T = J_jn.plus(J_jf);

        if (mA > 0.0f) {

            // Torque of the total impulse times inverse inertia, converted to degrees.
            final float dw = 57.29578f * (rA.cross(J_T) * iA);

            // True when the new value changes sign or either is zero; then it is damped by 0.9,
            // and a multi-point contact below 2 is stopped, e.g. 5 plus -6 gives -1, then -0.9,
            // then 0.
            boolean inv = (wA+dw)*wA <= 0.f; // if sign changes
            
            if (Float.isNaN(dw)) {
                for (int i=0; i<100; ++i)
                    LOG.error(rA.cross(J_T) * iA * 57.29578f);
                
                throw new RuntimeException(
                    "dw nan, R0="+rA+", J="+J_T+", i0="+iA+", R0xJ*i0*fm="+dw);
            }
            
            wA = wA + dw;
            
            if (inv) {
                wA *= 0.9f;  // Damping

                if (multiPoint && Math.abs(wA) < 2) {
                    wA = 0; // too small
                }
            }

            bodyA.setAngularVelocity(wA);

            // Normal impulse changes the linear velocity by inverse mass.
            vA.addInPlace(J_jn.scaled(mA));

            // Vp is the relative tangential velocity after the normal update; Jp is the tangential
            // impulse change for A.
            final Vector Vp = vT.scaled(vA.minus(vB).dot(vT));
            final Vector Jp = J_jf.scaled(mA);
            
            // Runs only when Jp opposes Vp, and also when the product is NaN; if Jp's squared
            // length, scaled by (cr/mu)^2 when cr exceeds mu (0.35 and 0.1 give 12.25), is larger,
            // all tangential relative velocity is removed instead.
            if ( ! (Jp.dot(Vp) >= 0) ) {
                
                final float sqVp = Vp.lengthSquared();
                float sqJp = Jp.lengthSquared();
                
                if (cr > mu) {
                    
                    float q = cr / mu;
                    sqJp *= (q*q); // account for COR
                }
                
                if (sqVp < sqJp) 
                    vA.subtractInPlace(Vp);
                else 
                    vA.addInPlace(Jp);
            }
        }

        if (mB > 0.0f) {

            // Mirrors A with opposite sign; vA was already updated above, so B's tangential test
            // sees A's new velocity.
            final float dw = -rB.cross(J_T) * iB * 57.29578f;

            float wBnew = wB+dw;
            boolean inv = (wB+dw)*wB <= 0.0f;
            
            if (inv) {
                wBnew *= 0.9f;

                if (multiPoint && Math.abs(wBnew) < 2) {
                    wBnew = 0; // too small
                }
            }
            
            bodyB.setAngularVelocity(wBnew);

            vB.addInPlace(J_jn.scaled(-mB));

            final Vector Vp = vT.scaled(vB.minus(vA).dot(vT));
            final Vector Jp = J_jf.scaled(-mB);
            
            if ( ! (Jp.dot(Vp) >= 0) ) {
                
                final float sqVp = Vp.lengthSquared();
                float sqJp = Jp.lengthSquared();
                
                if (cr > mu) {
                    
                    float q = cr / mu;
                    sqJp *= (q*q); // account for COR
                }
                
                if (sqVp < sqJp) 
                    vB.subtractInPlace(Vp);
                else 
                    vB.addInPlace(Jp);
            }
        }
    }
}
