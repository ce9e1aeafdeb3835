/*
 * Groups several PhysicsBody parts that move as one unit driven by a single PhysicsBody held in
 * body, and most Body methods simply forward to that body. Collision queries against a cluster go
 * through the static findEarliest methods: the other body's bounds are mapped to grid cells
 * relative to the driving body's minimum corner, the cells' part lists mark candidates in visited,
 * and only marked parts get the bounds test and computeManifold, keeping the hit with the smallest
 * time. integrate copies the driving body's state into each part before integrating it, unless
 * frozen. render draws the parts' outlines extrapolated by dt.
 */
package app.body;

import app.geometry.Bounds;
import app.geometry.Mathf;
import app.geometry.Matrix;
import app.geometry.Vector;
import app.graphics.DebugShapes;
import app.graphics.QuadBatch;

public class BodyCluster extends Body implements Renderable
{
    private static final com.google.code.microlog4android.Logger LOG = 
        com.google.code.microlog4android.LoggerFactory.getLogger(BodyCluster.class);
    
    /**
     * The driving body; its pose and velocities are the cluster's own, and parts only receive them
     * in integrate.
     */
    private PhysicsBody body;

    /**
     * cellCount is the number of valid cell indices; cells maps a row-major index ix + iy *
     * gridWidth to the indices of parts listed for that cell, or null for a cell with none.
     */
    private int cellCount;
    private int[][] cells;
    private int gridWidth;
    private boolean gridEnabled;
    /**
     * Coordinate offsets are shifted right by this amount to get a cell coordinate, so one cell
     * spans 1 << GRID_SHIFT units.
     */
    private static final int GRID_SHIFT = Mathf.floorLog2(64);

    private PhysicsBody[] parts;
    /**
     * One flag per part, indexed like parts; it is shared scratch cleared at every grid query, so
     * two queries on the same cluster must not overlap.
     */
    private boolean[] visited;

    /**
     * When true, integrate leaves the parts untouched while the driving body still integrates.
     */
    private boolean frozen;
    
    /**
     * Tests each part of a as a moving body against b's grid and keeps the earliest hit; the
     * result's bodies are a part of a and a part of b, not the clusters, and null means no part
     * hit.
     */
    protected static Collision findEarliestHitBetween (final BodyCluster a, final BodyCluster b) {
        Collision earliest = null;

        for (int i=0; i<a.parts.length; ++i) {
         
            final PhysicsBody body = a.parts[i];
            // Cheap bounds test against all of b before the grid search; overlaps on b uses the
            // driving body's bounds.
            if ( ! overlaps(body, b))
                continue;
            
            final Collision c = findEarliestHitInGrid(body, b);
            if (c == null)
                continue;
            
            // Strict less-than, so on equal times the first part found wins.
            if (earliest == null || c.time < earliest.time) 
                earliest = c;
        }
        
        return earliest;
    }

    /**
     * Swaps the arguments so the lone body is the mover; the Collision then has b as body A and a
     * part of a as body B.
     */
    protected static Collision findEarliestHitAgainst (final BodyCluster a, final Body b) {
        return findEarliestHitInGrid(b, a);
    }
    
    // find hit moving body b against neighbours of cluster c
    protected static Collision findEarliestHitInGrid (final Body b, final BodyCluster c) {

        // With the grid on, only parts listed in cells covered by b's bounds are tested; otherwise
        // the loop after this block tests every part.
        if (c.gridEnabled) {

            // Clearing is needed or marks from the previous query would admit parts outside b's
            // cells.
            final boolean[] vis = c.visited;
            for (int i=0; i<vis.length; ++i) 
                vis[i] = false;
            
            final Bounds cABounds = c.body.getBounds();
            final Bounds cBBounds = b.getBounds();

            // Shift binds looser than subtraction, so each value is the offset >> GRID_SHIFT; with
            // a shift of 6, x offsets 130 and 200 give columns 2 to 3, and an offset of -10 gives
            // -1 by arithmetic shift.
            int xa = cBBounds.minX - cABounds.minX >> GRID_SHIFT;
            int ya = cBBounds.minY - cABounds.minY >> GRID_SHIFT;
            int xb = cBBounds.maxX - cABounds.minX >> GRID_SHIFT;
            int yb = cBBounds.maxY - cABounds.minY >> GRID_SHIFT;
            
            // Caps the span at 1562 cells per axis so the loop stays bounded; the body, its
            // bounds, position, velocity and class are logged, then the upper cell is pulled in to
            // the lower plus 1562.
            if (xb-xa > 1562 || yb-ya > 1562) {
            
                LOG.warn("invalid gextent for "+b+" -> "+cBBounds+""+
                    ", p="+b.getPosition()+", v="+b.getVelocity()+"; "+
                    ""+b.getClass().getName());
                
                if (xb-xa > 1562) xb = xa + 1562;
                if (yb-ya > 1562) yb = ya + 1562;
            }
            
            for (int ix=xa; ix<=xb; ++ix)
            for (int iy=ya; iy<=yb; ++iy) {
                
                // Row-major index, e.g. gridWidth 10 puts cell (3, 2) at 23; any index outside 0
                // to cellCount - 1 is skipped.
                final int cellIndex = ix+iy*c.gridWidth; 
                if (cellIndex < 0 || cellIndex >= c.cellCount)
                    continue;
                
                final int[] cellNeighbours = c.cells[cellIndex];
                if (cellNeighbours != null) {
                    for (int i=0; i<cellNeighbours.length; ++i)
                        vis[cellNeighbours[i]] = true;
                }
            }
            
            Collision earliest = null;

            // Marked parts still pass the bounds test before the narrow phase; computeManifold
            // makes b body A.
            for (int i=0; i<c.parts.length; ++i) {
                
                if ( ! vis[i] )
                    continue;
                
                final PhysicsBody j = c.parts[i];
                
                if ( ! overlaps(b, j))
                    continue;
                
                final Collision collision = computeManifold(b, j);
                if (collision == null) 
                    continue;
                
                if (earliest == null || collision.time < earliest.time) 
                    earliest = collision;
            }
            
            return earliest;
        }
        
        // Grid off: every part goes through the same bounds test and earliest-time rule.
        Collision earliest = null;

        for (int i=0; i<c.parts.length; ++i) {

            final PhysicsBody j = c.parts[i];

            if ( ! overlaps(b, j))
                continue;

            final Collision collision = computeManifold(b, j);
            
            if (collision == null) 
                continue;
            
            if (earliest == null || collision.time < earliest.time) 
                earliest = collision;
        }

        return earliest;
    }

    /**
     * The accessors and setters below forward to the driving body, so changes to the cluster's
     * pose reach the parts only at the next integrate.
     */
    @Override
    public final Vector getPosition() { 
        return body.getPosition(); 
    }

    @Override
    public final Vector getVelocity() { 
        return body.getVelocity(); 
    }

    @Override
    public final void collideWith(final Body body) { 
        // Passing this as body A lets createContact route the cluster side through the grid
        // search.
        Body.collide(this, body);
    }

    @Override
    public final float getAngularVelocity() { 
        return body.getAngularVelocity(); 
    }

    @Override
    public final Bounds getBounds() {
        return body.getBounds();
    }

    @Override
    public final int getLayer() {
        return body.getLayer();
    }

    @Override
    public final int getCollisionMask() { 
        return body.getCollisionMask(); 
    }

    @Override
    public final Vector[] getVertices() { 
        return body.getVertices(); 
    }

    @Override
    public final float getInvInertia() {
        return body.getInvInertia();
    }

    @Override
    public final float getInvMass() {
        return body.getInvMass();
    }

    @Override
    public final PhysicsConfig getMaterial() {
        return body.getMaterial();
    }

    @Override
    public final Matrix getRotation() {
        return body.getRotation();
    }
    
    @Override
    public final boolean isActive() {
        return body.isActive();
    }
    
    @Override
    public final void collectOverlaps(Bounds bounds, ContactListener listener) {

        // Reports the cluster as a whole, not its parts, and always with draw order 0.
        if (body.overlaps(bounds))
            listener.onContact(this, 0);
    }

    /**
     * Draws each part's outline in green, extrapolated by dt. The position moves by velocity times
     * dt, and the rotation is getAngle plus getAngularVelocity times dt.
     */
    @Override
    public final void render(float dt) {

        // Push and pop keep the translate and rotate local to this draw.
        QuadBatch.pushMatrix();

        final Vector p = body.getPosition();
        final Vector v = body.getVelocity();

        QuadBatch.translate(
            p.x + v.x * dt,
            p.y + v.y * dt);

        QuadBatch.rotate(
            body.getAngle() + body.getAngularVelocity() * dt);

        QuadBatch.setColorRgba(0f, 1f, 0f, 1f);
        for (PhysicsBody part : parts) {
            DebugShapes.drawPolyline(part.getVertices());
        }

        QuadBatch.popMatrix();
    }

    @Override
    public final void setAngularVelocity(final float a) {
        body.setAngularVelocity(a);
    }

    @Override
    public final void setPosition(final float x, final float y) {
        body.setPosition(x, y);
    }

    @Override
    public final void setVelocity(final float x, final float y) {
        body.setVelocity(x, y);
    }
    
    @Override
    public String toString() {
        
        return getClass().getSimpleName()+"@"+Integer.toHexString(hashCode())+
             "(pos="+body.getPosition().toString()+")";
    }

    @Override
    public final void step() {
        body.step();
    }

    @Override
    public final void integrate() {

        // Each part gets the driving body's state from before this step and integrates itself, so
        // parts and body advance from the same pose; body.integrate runs last, frozen or not.
        if (frozen == false) {

            for (int i=0, size=parts.length; i<size; ++i) {

                final PhysicsBody part = parts[i];

                part.getPosition().set(body.getPosition());
                part.getVelocity().set(body.getVelocity());
                part.setAngle(body.getAngle());
                part.setAngularVelocity (body.getAngularVelocity());

                part.integrate();
            }
        }

        body.integrate();
    }
}
