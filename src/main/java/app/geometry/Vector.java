/*
 * Mutable 2D float vector. plus, minus, scaled, rotated, transformed, normalized and copy each
 * allocate a new Vector, while set, setXY, zero, negate, normalize and the InPlace methods
 * overwrite this one. Rotation angles are in degrees, and a Matrix can be applied directly or
 * transposed.
 */
package app.geometry;

import app.xml.XmlConverter;

public class Vector {
    
    public float x;
    public float y;
    public static final XmlConverter serializer = new VectorConverter();

    public Vector() {
    }

    public Vector(float angle) {
        // Direction vector built from the degree cosine and sine of angle.
        this(Mathf.cosDeg(angle), Mathf.sinDeg(angle));
    }

    public Vector(Vector a) {
        this(a.x, a.y);
    }

    public Vector(float newX, float newY) {
        this.x = newX;
        this.y = newY;
    }
    
    public static Vector[] fromPairs(float... points) {
        // An odd count cannot form x, y pairs, so it throws.
        if ((points.length & 1) != 0) {
            throw new IllegalArgumentException();
        }
        Vector[] arr = new Vector[points.length / 2];
        for (int i = 0; i < points.length; i += 2) {
            // i >> 1 maps each pair's start to its slot: fromPairs(1, 2, 3, 4) gives (1,2) and
            // (3,4).
            arr[i >> 1] = new Vector(points[i], points[i + 1]);
        }
        return arr;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        Vector other = (Vector) obj;
        // Float != treats 0.0F and -0.0F as equal and NaN as unequal to everything, except when
        // the same instance was already matched above.
        if (this.x != other.x) {
            return false;
        }
        if (this.y == other.y) {
            return true;
        }
        return false;
    }

    /**
     * Adding 0.0F turns -0.0 into 0.0, so coordinates that equals counts as equal hash alike.
     */
    public int hashCode() {
        return 31 * Float.floatToIntBits(this.x + 0.0F) + Float.floatToIntBits(this.y + 0.0F);
    }

    public final void set(Vector other) {
        this.x = other.x;
        this.y = other.y;
    }

    public final void setXY(float nx, float ny) {
        this.x = nx;
        this.y = ny;
    }

    public final Vector scaled(float scale) {
        return new Vector(this.x * scale, this.y * scale);
    }
    
    public final Vector plus(Vector other) {
        return new Vector(this.x + other.x, this.y + other.y);
    }

    public final void addInPlace(Vector other) {
        this.x += other.x;
        this.y += other.y;
    }

    public final void subtractXY(float x, float y) {
        this.x -= x;
        this.y -= y;
    }

    public final void subtractInPlace(Vector other) {
        this.x -= other.x;
        this.y -= other.y;
    }
    
    public final void scaleInPlace(float scale) {
        this.x *= scale;
        this.y *= scale;
    }
    
    public final Vector minus(Vector other) {
        return new Vector(this.x - other.x, this.y - other.y);
    }
    
    public final float dot(Vector other) {
        return (this.x * other.x) + (this.y * other.y);
    }

    public final float dotXY(float x, float y) {
        return (this.x * x) + (this.y * y);
    }

    public final float cross(Vector other) {
        // The result is positive when other turns counterclockwise from this: (1,0) cross (0,1) is
        // 1, and the reverse order gives -1.
        return (this.x * other.y) - (this.y * other.x);
    }
    
    public final float length() {
        return Mathf.sqrt((this.x * this.x) + (this.y * this.y));
    }

    public final float lengthSquared() {
        return (this.x * this.x) + (this.y * this.y);
    }
    
    public final void zero() {
        this.x = 0.0F;
        this.y = 0.0F;
    }
    
    public final float normalize() {
        float f = length();
        // Returns the length before scaling; a zero vector is left unchanged and 0 is returned,
        // which avoids dividing by zero.
        if (f != 0.0F) {
            this.x /= f;
            this.y /= f;
        }
        return f;
    }

    public final Vector normalized() {
        Vector n = new Vector(this);
        n.normalize();
        return n;
    }
    
    public final Vector perpendicular() {
        // (1,0) becomes (0,1), a quarter turn counterclockwise.
        return new Vector(-this.y, this.x);
    }

    public final float distanceSquaredTo(float tx, float ty) {
        float dx = this.x - tx;
        float dy = this.y - ty;
        return (dx * dx) + (dy * dy);
    }
    
    public final float distanceTo(Vector other) {
        // Delegates to Mathf.distance; distanceSquaredTo skips the square root and needs no Vector
        // argument.
        return Mathf.distance(this, other);
    }
    
    public final void negate() {
        this.x = -this.x;
        this.y = -this.y;
    }
    
    public Vector copy() {
        return new Vector(this);
    }

    public final Vector rotated(float degrees) {
        float cS = Mathf.cosDeg(degrees);
        float sN = Mathf.sinDeg(degrees);
        return new Vector((this.x * cS) - (this.y * sN), (this.x * sN) + (this.y * cS));
    }

    public final void rotateInPlace(float degrees) {
        float cS = Mathf.cosDeg(degrees);
        float sN = Mathf.sinDeg(degrees);
        // Both results are computed before either field is written, because newY needs the old x.
        float newX = (this.x * cS) - (this.y * sN);
        float newY = (this.x * sN) + (this.y * cS);
        this.y = newY;
        this.x = newX;
    }
    
    public final void transformInPlace(Matrix m) {
        // Applies m by its rows (xx, xy) and (yx, yy); transformTransposeInPlace uses the columns
        // instead, which undoes this for a rotation matrix.
        float nx = (this.x * m.xx) + (this.y * m.xy);
        float ny = (this.x * m.yx) + (this.y * m.yy);
        this.y = ny;
        this.x = nx;
    }
    
    public final Vector transformed(Matrix m) {
        return new Vector((this.x * m.xx) + (this.y * m.xy), (this.x * m.yx) + (this.y * m.yy));
    }
    
    public final void transformTransposeInPlace(Matrix m) {
        // px and py are both computed before assignment, so py reads the old x.
        float px = (this.x * m.xx) + (this.y * m.yx);
        float py = (this.x * m.xy) + (this.y * m.yy);
        this.y = py;
        this.x = px;
    }
    
    public String toString() {
        return "(" + this.x + "," + this.y + ")";
    }
}
