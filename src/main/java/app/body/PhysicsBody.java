/*
 * Simulates a polygon rigid body. setVertices derives area, unit inertia, mass and inverse values,
 * and gives a static body a fixed integer box or a movable body a radius. Each step moves a
 * movable body by its velocity and turns it by its angular velocity in degrees, and integrate then
 * rebuilds its swept box from position, radius and velocity. getRotation rebuilds the rotation
 * matrix lazily from the angle, and render and drawDebug draw the shape through QuadBatch,
 * interpolated by dt.
 */
package app.body;

import app.geometry.Bounds;
import app.geometry.Mathf;
import app.geometry.Matrix;
import app.geometry.Shapes;
import app.geometry.Vector;
import app.graphics.Color;
import app.graphics.DebugShapes;
import app.graphics.QuadBatch;

/**
 * Polygonal physics body, either movable or static.<br/>
 * A static body gets fixed bounds from its rotated vertices, a movable body
 * gets bounds from its radius and velocity on every integration.
 */
public class PhysicsBody extends Body implements Renderable {

    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(PhysicsBody.class);
    /**
     * Shape of body as polygon vertices relative to its position.
     */
    private Vector[] vertices;
    /**
     * Set to PhysicsConfig.DEFAULT by the first setVertices call, in the same pass that computes
     * mass and the inverse values.
     */
    private PhysicsConfig material;
    /**
     * Polygon area; the mass is derived from it.
     */
    private float area;
    /**
     * Result of Shapes.polygonInertia before scaling; setVertices multiplies it by mass to get the
     * inertia.
     */
    private float unitInertia;
    private float mass;
    private float inertia;
    /**
     * Zero for static bodies or a mass below 0.0001, as computed in setVertices; exposed through
     * getInvMass.
     */
    private float invMass;
    private float invInertia;
    private float angularVelocity;
    /**
     * Current rotation of the vertex shape.
     */
    private float angle;
    /**
     * Set by setAngle when the wrapped angle changes, and cleared by getRotation once transform is
     * rebuilt.
     */
    private boolean transformDirty;
    /**
     * Rotation matrix of the current angle, rebuilt lazily.
     */
    private final Matrix transform = new Matrix(angle);
    /**
     * Distance from the origin to the farthest vertex.<br/>
     * Used to build the bounds of a movable body.
     */
    private float radius;
    /**
     * One box reused in place; getBounds hands out this same instance, so callers see every later
     * update.
     */
    private final Bounds aabb = new Bounds();
    /**
     * Fixed at construction as the inverse of the dynamic flag.
     */
    private final boolean isStatic;

    // Cached references to position and velocity
    private final Vector cachedPosition;
    /**
     * Captured once in the constructor; step and integrate read and write through these references
     * instead of calling the getters each time.
     */
    private final Vector cachedVelocity;

    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName())
                .append("@").append(Integer.toHexString(hashCode()))
                .append("(pos=").append(getPosition().toString()).append(")").toString();
    }

    public final boolean isStatic() {
        return isStatic;
    }

    public final float getAngle() {
        return angle;
    }

    public final float getRadius() {
        return radius;
    }

    /** Sets the radius that a movable body's broad-phase box is built from. */
    public final void setRadius(final float radius) {
        this.radius = radius;
    }

    /**
     * Fetch-only function which refreshes rotation matrix,
     * then return it.
     */
    @Override
    public final Matrix getRotation() {
        // Rotation matrix is rebuilt only after the angle changed
        if (transformDirty) {
            transform.setRotation(angle);
            transformDirty = false;
        }
        return transform;
    }

    @Override
    public final PhysicsConfig getMaterial() {
        return material;
    }

    @Override
    public final float getInvMass() {
        return invMass;
    }

    public final float getInertia() {
        return inertia;
    }

    @Override
    public final float getInvInertia() {
        return invInertia;
    }

    @Override
    public final Vector[] getVertices() {
        return vertices;
    }

    /**
     * The flag means dynamic, so passing false makes a static body; vertices stay null until
     * setVertices runs.
     */
    public PhysicsBody(final boolean dynamic) {
        isStatic = !dynamic;
        cachedPosition = getPosition();
        cachedVelocity = getVelocity();
    }

    public PhysicsBody(final Vector[] vertices, final boolean dynamic) {
        this(dynamic);
        setVertices(vertices);
    }

    /**
     * Keeps the given array without copying it, so later edits to it change the drawn and swept
     * shape but not the area, inertia, radius or box derived here.
     */
    public void setVertices(final Vector[] vertices) {
        this.vertices = vertices; // reference safe assignment

        this.area = Shapes.polygonArea(vertices);
        this.unitInertia = Shapes.polygonInertia(vertices);

        if (isStatic) {
            if (isStatic) {
                // Starting from the extreme float values lets the first vertex set both ends of
                // each range.
                float minX = Float.MAX_VALUE;
                float minY = Float.MAX_VALUE;
                float maxX = -Float.MAX_VALUE;
                float maxY = -Float.MAX_VALUE;
                // Each vertex is rotated by the current angle in degrees and offset by the
                // position. Example: angle 0, position (10,20) and vertices (0,0),(5,0),(0,5) give
                // x 10..15 and y 20..25.
                final float cos = Mathf.cosDeg(angle);
                final float sin = Mathf.sinDeg(angle);
                for (int i = 0; i < this.vertices.length; i++) {
                    final Vector v = this.vertices[i];
                    final float x = getPosition().x + v.x * cos - v.y * sin;
                    final float y = getPosition().y + v.x * sin + v.y * cos;
                    minX = Mathf.min(minX, x);
                    maxX = Mathf.max(maxX, x);
                    minY = Mathf.min(minY, y);
                    maxY = Mathf.max(maxY, y);
                }
                // floor on the minimum and ceil on the maximum widen the box outward to whole
                // units, so a maxX of 14.2 becomes 15.
                aabb.minX = (int) Math.floor(minX);
                aabb.minY = (int) Math.floor(minY);
                aabb.maxX = (int) Math.ceil(maxX);
                aabb.maxY = (int) Math.ceil(maxY);
            } else {
                throw new RuntimeException("Cannot calculate static box for moveable poly!");
            }
        } else {
            // A movable body keeps only a radius here; its box comes from integrate.
            computeRadius();
        }

        // Builds a movable body's first box from the new radius; for a static body integrate does
        // nothing, so the box computed above stays.
        integrate();

        // Material, mass, inverse mass and inertia are only set while material is still null,
        // which is the case on the first call.
        if (material == null) {
            material = PhysicsConfig.DEFAULT;
            this.mass = area * material.getDensity();
            // A static body, or a mass below 0.0001, gets zero inverse mass. For example, area 50
            // with density 2 gives mass 100 and invMass 0.01.
            this.invMass = (isStatic || mass < 0.0001f) ? 0.0f : (1.0f / mass);
            // If the inverse comes out infinite it is logged and replaced by 1.
            if (Mathf.isInfinite(invMass)) {
                log.error("invalid inv_M: " + invMass);
                invMass = 1.0f;
            }
            // Must follow the mass assignment, because setInertia computes its inverse from the
            // current mass.
            setInertia(unitInertia * mass);
        }
    }

    /**
     * Recomputes invInertia from the current mass, so mass has to be set first. A zero inertia on
     * a movable body gives an infinite inverse, which is logged and replaced by 1.
     */
    public final void setInertia(final float inertia) {
        this.inertia = inertia;
        this.invInertia = (isStatic || mass < 0.0001f) ? 0.0f : (1.0f / this.inertia);
        if (Mathf.isInfinite(invInertia)) {
            log.error("invalid inv_I: " + invInertia);
            invInertia = 1.0f;
        }
    }

    @Override
    public final float getAngularVelocity() {
        return angularVelocity;
    }

    @Override
    public final void setAngularVelocity(final float value) {
        angularVelocity = value;
    }

    public final void setAngle(final float degrees) {
        // The dirty flag is or-ed, so a change that getRotation has not yet consumed stays pending
        // even when the new angle equals the old one.
        final float newAngle = Mathf.wrapDegrees(degrees);
        transformDirty |= newAngle != angle;
        angle = newAngle;
    }

    @Override
    public void step() {
        if (!isStatic) {
            cachedPosition.addInPlace(cachedVelocity);
            if (angularVelocity != 0.0f) {
                setAngle(angle + angularVelocity);
            }
        }
    }

    /**
     * Goes through getRotation so the rotation matrix matches the current angle before the sweep.
     */
    public final float raycast(final Vector from, final Vector to, final float maxFraction) {
        final Vector position = getPosition();
        final Matrix rotation = getRotation();
        // The sweep runs from 0 up to maxFraction against the current position and rotation, and
        // its result is returned unchanged.
        return PolygonCollider.sweepClip(vertices, position, rotation, from, to, 0.0f, maxFraction);
    }

    /**
     * Takes the largest squared vertex length and one square root at the end. Vertices (3,4) and
     * (1,1) give maxSquare 25 and radius 5, and an empty array gives 0.
     */
    private void computeRadius() {
        float maxSquare = 0.0f;
        for (int i = 0; i < vertices.length; i++) {
            final Vector v = vertices[i];
            maxSquare = Mathf.max(maxSquare, v.x * v.x + v.y * v.y);
        }
        radius = Mathf.sqrt(maxSquare);
    }


    @Override
    public final Bounds getBounds() {
        return aabb;
    }

    @Override
    public final void integrate() {
        // Only movable bodies are updated. The box spans position plus or minus radius and is
        // stretched on the side the velocity points to, so it covers the body now and after the
        // next step. Example: x=10, radius=3, velX=2 gives minX 7 and maxX (int)15.99 = 15; with
        // velX=-2 it gives minX 5 and maxX 13.
        if (!isStatic) {
            final float x = cachedPosition.x;
            final float y = cachedPosition.y;
            final float velX = cachedVelocity.x;
            final float velY = cachedVelocity.y;
            // Adding 0.99 before the int cast rounds the max edges up when the coordinates are
            // fractional.
            if (velX < 0) {
                aabb.minX = (int) (velX + (x - radius));
                aabb.maxX = (int) (x + radius + 0.99f);
            } else {
                aabb.minX = (int) (x - radius);
                aabb.maxX = (int) (x + radius + 0.99f + velX);
            }

            // The y axis follows the same rule as x.
            if (velY < 0) {
                aabb.minY = (int) (y - radius + velY);
                aabb.maxY = (int) (y + radius + 0.99f);
            } else {
                aabb.minY = (int) (y - radius);
                aabb.maxY = (int) (y + radius + 0.99f + velY);
            }
        }
    }

    public int getDrawOrder() {
        return 0;
    }

    public final boolean overlaps(final Bounds bounds) {
        return aabb.intersects(bounds);
    }

    /**
     * Reports a contact only when the boxes intersect, tagged with getDrawOrder, which is 0 unless
     * a subclass overrides it.
     */
    @Override
    public void collectOverlaps(final Bounds bounds, final ContactListener visitor) {
        if (overlaps(bounds)) {
            visitor.onContact(this, getDrawOrder());
        }
    }

    /*
    * @param dt interpolation factor applied to velocity and angular velocity
    */
    @Override
    public void render(final float dt) {
        // Drawn first, so the outline below lands on top of the debug shapes.
        if (debugDraw) {
            drawDebug(dt);
        }

        // Static bodies are outlined in cyan and movable ones in green.
        final Color edgeColor = isStatic ? Color.CYAN : Color.GREEN;
        QuadBatch.setColor(edgeColor);
        QuadBatch.pushMatrix();
        final Vector pos = getPosition();
        final Vector vel = getVelocity();
        // Draws the body at position plus velocity times dt and at angle plus angularVelocity
        // times dt, so dt 0.5 puts the shape halfway to its next step.
        QuadBatch.translate(pos.x + vel.x * dt, pos.y + vel.y * dt);
        QuadBatch.rotate(angle + angularVelocity * dt);

        DebugShapes.drawPolyline(vertices);

        // Restores the matrix pushed above, so the translation and rotation do not leak into later
        // drawing.
        QuadBatch.popMatrix();
    }

    /**
     * Draws a spiral arc for the spin, a heading arrow, the velocity line, a ghost of the next
     * step and the box outline, each with its own color.
     */
    protected void drawDebug(final float dt) {
        // draw rotation arrow first
        QuadBatch.pushMatrix();
        QuadBatch.translate(getPosition().x + getVelocity().x * dt, getPosition().y + getVelocity().y * dt);
        QuadBatch.setColorRgba(1.0f, 0.5f, 0.0f, 1.0f);
        QuadBatch.disableTexture();
        QuadBatch.beginPrimitive(3, 250);
        // x=r*cos(a), y=r*sin(a)
        float aNorm = Math.abs(angularVelocity) * 10.0f;
        // For positive spin sign is -1, so arcAngle grows and the arc turns the same way as the
        // angle does.
        final int sign = (angularVelocity > 0 ? -1 : 1);
        float r = 4.0F;
        float arcAngle = 0;
        float y = 0;
        float x = 0;
        // Each 2 units of aNorm adds one vertex 2 degrees further along, with a radius 0.03
        // larger. An angularVelocity of 3 gives aNorm 30, which yields 14 vertices and an arc of
        // 28 degrees.
        while (aNorm > 2.0f) {
            x = r * Mathf.cosDeg(arcAngle);
            y = r * Mathf.sinDeg(arcAngle);
            QuadBatch.addVertex(x, y);
            aNorm -= 2.0f;
            arcAngle -= sign * 2.0f;
            r += 0.03f;
        }
        QuadBatch.flush();
        QuadBatch.beginPrimitive(5, 3);
        // The arrowhead is drawn at the arc's last point, and only when the spin exceeds 10
        // degrees per step.
        if (Math.abs(angularVelocity) > 10.0f) {
            QuadBatch.addVertex(x + 3 * Mathf.cosDeg(arcAngle - sign * 225), y + 3 * Mathf.sinDeg(arcAngle - sign * 225));
            QuadBatch.addVertex(x + 6 * Mathf.cosDeg(arcAngle - sign * 90), y + 6 * Mathf.sinDeg(arcAngle - sign * 90));
            QuadBatch.addVertex(x + 3 * Mathf.cosDeg(arcAngle + sign * 45), y + 3 * Mathf.sinDeg(arcAngle + sign * 45));
        }
        QuadBatch.flush();
        QuadBatch.popMatrix();

        // heading of body
        final Vector pos = getPosition();
        QuadBatch.setColor(Color.YELLOW);
        // A fixed-length arrow along the current angle.
        DebugShapes.drawArrow(pos, angle, 10);

        // draw velocity vector
        QuadBatch.setColor(Color.MAGENTA);
        // The line length equals the speed.
        DebugShapes.drawLine(pos, getVelocity(), getVelocity().length());

        // draw next step
        final float length = getVelocity().length();
        // The ghost at the next step's position is drawn only when the speed is above 1.
        if (length > 1.0f) {
            QuadBatch.setColorRgba(0.55f, 0.55f, 0.0f, 1.0f);
            QuadBatch.pushMatrix();
            QuadBatch.translate(getPosition().x + getVelocity().x, getPosition().y + getVelocity().y);
            QuadBatch.rotate(angle);
            DebugShapes.drawPolyline(vertices);
            QuadBatch.popMatrix();
        }

        // bounding box
        QuadBatch.setColorRgba(0.5f, 0, 0, 0.5f);
        // Outlines the integer box through its four corners.
        QuadBatch.beginPrimitive(2, 4);
        QuadBatch.addVertex(aabb.minX, aabb.minY);
        QuadBatch.addVertex(aabb.minX, aabb.maxY);
        QuadBatch.addVertex(aabb.maxX, aabb.maxY);
        QuadBatch.addVertex(aabb.maxX, aabb.minY);
        QuadBatch.flush();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getCollisionMask() {
        return 0;
    }

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public void collideWith(final Body sample) {
        // Leaves the collision handling to Body.collide, with this body as the first argument.
        Body.collide(this, sample);
    }

    private static boolean debugDraw = false;
}
