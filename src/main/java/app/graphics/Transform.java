/*
 * Transform describes a 2D placement as separate parts rather than a matrix: a translation vector,
 * a uniform scale, a rotation and two flip flags, all public and mutable. combine builds a new
 * Transform from a parent and a child without changing either one. equals and hashCode both
 * compare the floats by their bit patterns, so they agree with each other.
 */
package app.graphics;

import app.geometry.Matrix;
import app.geometry.Vector;
import app.xml.XmlConverter;

public final class Transform {

    private static final Transform IDENTITY = new Transform();
    public static final XmlConverter SERIALIZER = new TransformationSerializer();

    /** translation. */
    public Vector translation;

    /** uniform scaling. */
    public float scale;

    /** rotation. */
    public float rotation;

    /** flip along X axis. */
    public boolean flipX;

    /** flip along Y axis. */
    public boolean flipY;

    /**
     * Full constructor.
     */
    public Transform(final Vector translation, final float scale,
            final float rotation, final boolean flipX, final boolean flipY) {
        // Stores the given Vector itself, so the caller and this Transform share that object.
        this.translation = translation;
        this.scale       = scale;
        this.rotation    = rotation;
        this.flipX       = flipX;
        this.flipY       = flipY;
    }

    /**
     * Empty transformation constructor.
     */
    public Transform() {
        // Rotation stays 0 and both flips false by default; scale starts at 1 so the transform has
        // no scaling.
        this.translation = new Vector();
        this.scale       = 1.0f;
    }

    /**
     * Copy constructor.
     */
    public Transform(final Transform that) {
        // Makes a new Vector from the source's translation, so later in-place changes to one
        // Transform's vector do not affect the other's.
        this(new Vector(that.translation), that.scale, that.rotation, that.flipX, that.flipY);
    }

    /**
     * Compose this transformation with the given child transformation.
     * The child applies after this one: the result maps a point p to child(this(p)).
     */
    public Transform combine(final Transform child) {
        final Transform composite = new Transform();
        // When exactly one of this transform's flips is set, the frame is mirrored, so the child's
        // rotation turns the other way. For example, with flipX only, 30 and 10 give 20.
        composite.rotation      = this.rotation + child.rotation * ((this.flipX ^ this.flipY) ? -1 : 1);
        composite.scale         = this.scale * child.scale;
        // Works on the composite's own vector. The parent's offset is rotated by the child's
        // rotation, mirrored by the child's flips, scaled, and then shifted by the child's
        // translation. For example, an offset of (1, 0) with child scale 2 and translation (3, 0)
        // gives (5, 0).
        composite.translation.set(this.translation);
        composite.translation.transformInPlace(new Matrix(child.rotation));

        if (child.flipX) {
            composite.translation.x = -composite.translation.x;
        }
        if (child.flipY) {
            composite.translation.y = -composite.translation.y;
        }

        composite.translation.scaleInPlace(child.scale);
        composite.translation.addInPlace(child.translation);
        // XOR means that two flips on the same axis cancel out.
        composite.flipX = child.flipX ^ this.flipX;
        composite.flipY = child.flipY ^ this.flipY;

        return composite;
    }


    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        final Transform other = (Transform) obj;
        if (this.flipX != other.flipX) return false;
        if (this.flipY != other.flipY) return false;
        // Comparing bit patterns makes NaN equal to NaN but -0.0 different from 0.0, which matches
        // the bits that hashCode uses.
        if (Float.floatToIntBits(this.rotation) != Float.floatToIntBits(other.rotation)) return false;
        if (Float.floatToIntBits(this.scale) != Float.floatToIntBits(other.scale)) return false;
        // The full constructor accepts a null translation, so a null one is handled here.
        if (this.translation == null) {
            if (other.translation != null) return false;
        } else if (!this.translation.equals(other.translation)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = 31 * Float.floatToIntBits(this.rotation) + Float.floatToIntBits(this.scale);
        hash = 31 * hash + (this.translation == null ? 0 : this.translation.hashCode());
        // Multiplying by 4 frees the two low bits for the flips. For example, flipX set with flipY
        // clear adds 2.
        return 4 * hash + (this.flipX ? 2 : 0) + (this.flipY ? 1 : 0);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("<");
        sb.append("translate=`").append(this.translation).append("'");
        sb.append(",");
        sb.append("scale=`").append(this.scale).append("'");
        sb.append(",");
        sb.append("rotate=`").append(this.rotation).append("'");
        sb.append(",");
        sb.append("flipX=`").append(this.flipX).append("'");
        sb.append(",");
        sb.append("flipY=`").append(this.flipY).append("'");
        sb.append(">");
        return sb.toString();
    }
}
