/*
 * Matrix3 is a mutable 3x3 float matrix for 2D affine transforms in homogeneous coordinates, with
 * fields laid out as the diagram shows. translate, rotate and scale each right-multiply this
 * matrix by an elementary matrix, so the most recently added operation is the first applied to a
 * point. transformPoint and transformQuad read only the top two rows and add the m02 and m12
 * column as translation, which assumes the bottom row is 0 0 1. MatrixSerializer persists all nine
 * fields.
 */
package app.graphics;

import app.geometry.Mathf;
import app.xml.XmlConverter;

public final class Matrix3 {
    private static final Matrix3 IDENTITY;
    static {
        IDENTITY = new Matrix3();
    }

    private static XmlConverter SERIALIZER = new MatrixSerializer();

    // @formatter:off
    // | m00  m01  m02 |
    // | m10  m11  m12 |
    // | m20  m21  m22 |
    // @formatter:on

    public float m00 = 1.0f, m01 = 0.0f, m02 = 0.0f,
                 m10 = 0.0f, m11 = 1.0f, m12 = 0.0f,
                 m20 = 0.0f, m21 = 0.0f, m22 = 1.0f;

    /**
     * Writes x' and y' at dest[offset] and dest[offset+1]. For example, after translate(3, 4) on
     * the identity, the point (1, 1) becomes (4, 5). No division by the third row is done.
     */
    public final void transformPoint(final float x, final float y, final float[] dest, final int offset) {
        dest[offset + 0] = this.m00 * x + this.m01 * y + this.m02;
        dest[offset + 1] = this.m10 * x + this.m11 * y + this.m12;
    }

    /**
     * Transform a quad <tt>(x1, y1), (x2, y2)</tt>
     * into two triangles (6 vertices) in <tt>dest</tt>,
     * writing x and y of each vertex at a stride of 4 floats.
     */
    public final void transformQuad(final float x1, final float y1, final float x2,
            final float y2, final float[] dest, final int offset) {

        // Each of these products is reused by two or more vertices, because every corner shares
        // one coordinate with two others.
        final float mm00x1 = this.m00 * x1;
        final float mm01y1 = this.m01 * y1;
        final float mm10x1 = this.m10 * x1;
        final float mm11y1 = this.m11 * y1;
        final float mm01y2 = this.m01 * y2;
        final float mm11y2 = this.m11 * y2;
        final float mm00x2 = this.m00 * x2;
        final float mm10x2 = this.m10 * x2;

        // The corners (x1, y2) and (x2, y1) lie on the shared diagonal, so both triangles use
        // them.
        final float v3x = mm00x1 + mm01y2 + this.m02;
        final float v3y = mm10x1 + mm11y2 + this.m12;
        final float v5x = mm00x2 + mm01y1 + this.m02;
        final float v5y = mm10x2 + mm11y1 + this.m12;

        // The output vertex order is (x1,y1), (x1,y2), (x2,y1) for the first triangle, then
        // (x1,y2), (x2,y1), (x2,y2) for the second. dest needs at least offset + 22 floats, and
        // the two floats after each x,y pair are left untouched.
        dest[offset + (0 * 4) + 0] /* 0:0 */= mm00x1 + mm01y1 + this.m02;
        dest[offset + (0 * 4) + 1] /* 0:1 */= mm10x1 + mm11y1 + this.m12;
        dest[offset + (1 * 4) + 0] /* 1:0 */= v3x;
        dest[offset + (1 * 4) + 1] /* 1:1 */= v3y;
        dest[offset + (2 * 4) + 0] /* 2:0 */= v5x;
        dest[offset + (2 * 4) + 1] /* 2:1 */= v5y;
        dest[offset + (3 * 4) + 0] /* 3:0 */= v3x;
        dest[offset + (3 * 4) + 1] /* 3:1 */= v3y;
        dest[offset + (4 * 4) + 0] /* 4:0 */= v5x;
        dest[offset + (4 * 4) + 1] /* 4:1 */= v5y;
        dest[offset + (5 * 4) + 0] /* 5:0 */= mm00x2 + mm01y2 + this.m02;
        dest[offset + (5 * 4) + 1] /* 5:1 */= mm10x2 + mm11y2 + this.m12;
    }

    /**
     * Sets this to left times right. Neither argument may be this object, because each field is
     * overwritten while later lines still read both operands; multiply covers the in-place case.
     */
    public final void setProduct(final Matrix3 left, final Matrix3 right) {
        this.m00 = left.m00 * right.m00 + left.m01 * right.m10 + left.m02 * right.m20;
        this.m01 = left.m00 * right.m01 + left.m01 * right.m11 + left.m02 * right.m21;
        this.m02 = left.m00 * right.m02 + left.m01 * right.m12 + left.m02 * right.m22;
        this.m10 = left.m10 * right.m00 + left.m11 * right.m10 + left.m12 * right.m20;
        this.m11 = left.m10 * right.m01 + left.m11 * right.m11 + left.m12 * right.m21;
        this.m12 = left.m10 * right.m02 + left.m11 * right.m12 + left.m12 * right.m22;
        this.m20 = left.m20 * right.m00 + left.m21 * right.m10 + left.m22 * right.m20;
        this.m21 = left.m20 * right.m01 + left.m21 * right.m11 + left.m22 * right.m21;
        this.m22 = left.m20 * right.m02 + left.m21 * right.m12 + left.m22 * right.m22;
    }

    public final void translate(final float x, final float y) {

        // Right-multiplies by a translation matrix, so the offset (x, y) is taken in the current
        // local axes. After scale(2) on the identity, translate(1, 0) moves points by 2.
        this.m02 += this.m00 * x + this.m01 * y;
        this.m12 += this.m10 * x + this.m11 * y;
        this.m22 += this.m20 * x + this.m21 * y;
    }

    /**
     * Same as translate(x, 0) without the y terms.
     */
    public final void translateX(final float x) {
        this.m02 += this.m00 * x;
        this.m12 += this.m10 * x;
        this.m22 += this.m20 * x;
    }

    /**
     * Same as translate(0, y) without the x terms.
     */
    public final void translateY(final float y) {
        this.m02 += this.m01 * y;
        this.m12 += this.m11 * y;
        this.m22 += this.m21 * y;
    }

    /**
     * Right-multiplies by the rotation [cos -sin; sin cos], using Mathf's degree-based cosine and
     * sine.
     */
    public final void rotate(final float degrees) {
        final float cos = Mathf.cosDeg(degrees);
        final float sin = Mathf.sinDeg(degrees);

        // Keeps the old first column, because each pair below overwrites it before the second line
        // of the pair still needs it.
        final float m00 = this.m00;
        final float m10 = this.m10;
        final float m20 = this.m20;

        this.m00 = cos * this.m00 + sin * this.m01;
        this.m01 = -sin * m00 + cos * this.m01;

        this.m10 = cos * this.m10 + sin * this.m11;
        this.m11 = -sin * m10 + cos * this.m11;

        this.m20 = cos * this.m20 + sin * this.m21;
        this.m21 = -sin * m20 + cos * this.m21;
    }

    /**
     * Same as rotate, but with a precomputed cosine and sine. They should satisfy cos² + sin² = 1,
     * or the matrix also scales. For example, cos 0 and sin 1 on the identity set m01 = -1 and m10
     * = 1, which maps (1, 0) to (0, 1).
     */
    public final void rotateCosSin(final float cos, final float sin) {
        final float m00 = this.m00;
        final float m10 = this.m10;
        final float m20 = this.m20;

        this.m00 = cos * this.m00 + sin * this.m01;
        this.m01 = -sin * m00 + cos * this.m01;

        this.m10 = cos * this.m10 + sin * this.m11;
        this.m11 = -sin * m10 + cos * this.m11;

        this.m20 = cos * this.m20 + sin * this.m21;
        this.m21 = -sin * m20 + cos * this.m21;
    }

    /**
     * Scales only the first two columns and leaves m02 and m12 alone, so the scale acts before any
     * existing translation. With a translation of (5, 0), scale(2) maps (1, 0) to (7, 0).
     */
    public final void scale(final float scale) {
        this.m00 *= scale;
        this.m10 *= scale;
        this.m20 *= scale;
        this.m01 *= scale;
        this.m11 *= scale;
        this.m21 *= scale;
    }

    /**
     * Non-uniform version of scale: the x column is multiplied by sx and the y column by sy.
     */
    public final void scaleAxes(final float sx, final float sy) {
        this.m00 *= sx;
        this.m10 *= sx;
        this.m20 *= sx;
        this.m01 *= sy;
        this.m11 *= sy;
        this.m21 *= sy;
    }

    public final void scaleX(final float sx) {
        this.m00 *= sx;
        this.m10 *= sx;
        this.m20 *= sx;
    }

    public final void scaleY(final float sy) {
        this.m01 *= sy;
        this.m11 *= sy;
        this.m21 *= sy;
    }

    /**
     * Sets this to this times that. All nine results go to locals first, so that may be this
     * object, for example to square the matrix.
     */
    public final void multiply(final Matrix3 that) {
        final float n00 = this.m00 * that.m00 + this.m01 * that.m10 + this.m02 * that.m20;
        final float n01 = this.m00 * that.m01 + this.m01 * that.m11 + this.m02 * that.m21;
        final float n02 = this.m00 * that.m02 + this.m01 * that.m12 + this.m02 * that.m22;
        final float n10 = this.m10 * that.m00 + this.m11 * that.m10 + this.m12 * that.m20;
        final float n11 = this.m10 * that.m01 + this.m11 * that.m11 + this.m12 * that.m21;
        final float n12 = this.m10 * that.m02 + this.m11 * that.m12 + this.m12 * that.m22;
        final float n20 = this.m20 * that.m00 + this.m21 * that.m10 + this.m22 * that.m20;
        final float n21 = this.m20 * that.m01 + this.m21 * that.m11 + this.m22 * that.m21;
        final float n22 = this.m20 * that.m02 + this.m21 * that.m12 + this.m22 * that.m22;
        this.m00 = n00;
        this.m01 = n01;
        this.m02 = n02;
        this.m10 = n10;
        this.m11 = n11;
        this.m12 = n12;
        this.m20 = n20;
        this.m21 = n21;
        this.m22 = n22;
    }

    public Matrix3() {
    }

    /**
     * Takes the top two rows in row-major order, xx xy tx then yx yy ty, and fixes the bottom row
     * to 0 0 1.
     */
    public Matrix3(final float xx, final float xy, final float tx,
            final float yx, final float yy, final float ty) {
        this.m00 = xx;
        this.m01 = xy;
        this.m02 = tx;
        this.m10 = yx;
        this.m11 = yy;
        this.m12 = ty;
        this.m20 = 0.0f;
        this.m21 = 0.0f;
        this.m22 = 1.0f;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        final Matrix3 other = (Matrix3) obj;
        // Float == means -0.0 equals 0.0, and a matrix with a NaN field never equals anything, not
        // even itself.
        return this.m00 == other.m00 && this.m01 == other.m01 && this.m02 == other.m02 &&
               this.m10 == other.m10 && this.m11 == other.m11 && this.m12 == other.m12 &&
               this.m20 == other.m20 && this.m21 == other.m21 && this.m22 == other.m22;
    }

    /**
     * Adding 0.0f turns -0.0 into 0.0, so matrices that equals counts as equal hash alike.
     */
    @Override
    public final int hashCode() {
        return java.util.Arrays.hashCode(new float[] {
                this.m00 + 0.0f, this.m01 + 0.0f, this.m02 + 0.0f,
                this.m10 + 0.0f, this.m11 + 0.0f, this.m12 + 0.0f,
                this.m20 + 0.0f, this.m21 + 0.0f, this.m22 + 0.0f});
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MatrixTransformation=\n");
        sb.append(" [ ").append(this.m00).append(" ").append(this.m01).append(" ").append(this.m02).append("\n");
        sb.append("   ").append(this.m10).append(" ").append(this.m11).append(" ").append(this.m12).append("\n");
        sb.append("   ").append(this.m20).append(" ").append(this.m21).append(" ").append(this.m22).append(" ]");
        return sb.toString();
    }

    /**
     * Restores the same identity state that the no-argument constructor starts with.
     */
    public final void reset() {
        this.m00 = 1.0f;
        this.m01 = 0.0f;
        this.m02 = 0.0f;
        this.m10 = 0.0f;
        this.m11 = 1.0f;
        this.m12 = 0.0f;
        this.m20 = 0.0f;
        this.m21 = 0.0f;
        this.m22 = 1.0f;
    }

    /**
     * Copies all nine fields one by one; passing this object is harmless.
     */
    public final void copyFrom(final Matrix3 src) {
        this.m00 = src.m00;
        this.m01 = src.m01;
        this.m02 = src.m02;
        this.m10 = src.m10;
        this.m11 = src.m11;
        this.m12 = src.m12;
        this.m20 = src.m20;
        this.m21 = src.m21;
        this.m22 = src.m22;
    }
}
