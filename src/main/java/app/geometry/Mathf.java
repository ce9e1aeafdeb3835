/*
 * Static helpers for the geometry code: clamping, degree-based trigonometry, angle wrapping,
 * distances, interpolation and remapping, plus random numbers drawn from one shared generator. The
 * vector overloads read only the x and y of each Vector and pass them to the float versions, so
 * both forms give the same result. The float-to-float helpers keep no state. Every random helper
 * without a Random parameter draws from the same static generator.
 */
package app.geometry;

import java.util.Random;

public class Mathf {

    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(Mathf.class);

    private static Random random = new Random();

    /**
     * Refers to the same generator as random, so every helper without a Random parameter draws
     * from one shared sequence.
     */
    private static Random rng = random;

    // floor(log2(i)) for every byte value i >= 1
    private static final int[] log2Table = new int[0x100];

    static {
        // Entries 0 and 1 keep the default 0, which is correct for 1 and makes floorLog2(0) return
        // 0.
        log2Table[0x02] = 1;
        log2Table[0x03] = 1;
        for (int i = 0x04; i < 0x08; i++) log2Table[i] = 2;
        for (int i = 0x08; i < 0x10; i++) log2Table[i] = 3;
        for (int i = 0x10; i < 0x20; i++) log2Table[i] = 4;
        for (int i = 0x20; i < 0x40; i++) log2Table[i] = 5;
        for (int i = 0x40; i < 0x80; i++) log2Table[i] = 6;
        for (int i = 0x80; i < 0x100; i++) log2Table[i] = 7;
    }

    /**
     * Expects a <= b; values inside the range pass through unchanged.
     */
    public static float clamp(float x, float a, float b) {
        if (a <= x && x <= b)
            return x;
        return x < a ? a : b;
    }

    public static int clamp(int x, int a, int b) {
        if (a <= x && x <= b)
            return x;
        return x < a ? a : b;
    }

    public static float wrapDegrees(float a)
    {
        float b = -180f;
        float c = 180f;
        // Shifts into a 0-based span before taking the remainder, so 190 gives e = 10 and returns
        // -170. A NaN or infinite input gives NaN here.
        float e = (a - b) % 360f;
        if(Float.isNaN(e))
        {
            RuntimeException ex = new RuntimeException("illegal wrap in [" + b + ", " + c + "]");
            log.warn(ex, ex);
            return b;
        }
        // Java's % keeps the sign of the dividend, so a negative remainder is moved up by 360:
        // -190 gives e = -10, then -180 + 350 = 170.
        return e >= 0.0F ? b + e : b + (e + 360F);
    }//wrapDegrees

    public static float distance(Vector f, Vector g) {
        return distance(f.x, f.y, g.x, g.y);
    }

    public static float distance(float fx, float fy, float gx, float gy) {
        float dx = gx - fx;
        float dy = gy - fy;
        return sqrt(dx*dx + dy*dy);
    }

    public static boolean nextBoolean(){
        // nextInt(2) gives 0 or 1, so each result has about even odds.
        return rng.nextInt(2) == 0;
    }

    public static int nextInt(int n){
        return rng.nextInt(n);
    }
    
    public static int nextInt(Random rng, int n){
        return rng.nextInt(n);
    }

    public static float nextFloat(float f){
        return rng.nextFloat() * f;
    }

    public static float nextFloat(float f, float g){
        // Result lies in [f, g) when f < g, because nextFloat() returns a value in [0, 1).
        return nextFloat(g - f) + f;
    }

    public static int nextSmallCount() {
        // nextInt(6) yields 0 to 5, so the count ranges from 3 to 8.
        return 3 + nextInt(6);
    }

    public static int nextInt(Random rng, int min, int max) {
        // Upper bound is exclusive and max must exceed min, since Random.nextInt throws on a bound
        // of zero or less.
        return min + rng.nextInt(max - min);
    }

    public static float cosDeg(float f) {
        // The factor converts degrees to radians (pi / 180).
        return (float)Math.cos(0.017453292F * f);
    }

    public static float sinDeg(float f) {
        return (float)Math.sin(0.017453292F * f);
    }

    public static float atan2Deg(float f, float f1){
        // Multiplying by 180 / pi turns the radian result into degrees in [-180, 180].
        return (float)Math.atan2(f, f1) * 57.29578F;
    }

    public static float sqrt(float f){
        return (float)Math.sqrt(f);
    }

    public static float min(float f, float f1){
        return f <= f1 ? f : f1;
    }

    public static float max(float f, float f1){
        return f >= f1 ? f : f1;
    }

    public static float min(float f, float f1, float f2, float f3){
        // Compares the pairs separately, then compares the two winners; when a comparison is false
        // the second operand is kept.
        if(!(f < f1))
            f = f1;
        if(!(f2 < f3))
            f2 = f3;
        if(!(f < f2))
            f = f2;
        return f;
    }

    public static float max(float f, float f1, float f2, float f3){
        if(!(f > f1))
            f = f1;
        if(!(f2 > f3))
            f2 = f3;
        if(!(f > f2))
            f = f2;
        return f;
    }

    public static float sign(float f){
        // Zero, and NaN (every comparison is false), both give 0.
        return f < 0.0F ? -1F : f > 0.0F ? 1.0F : 0.0F;
    }

    public static boolean isInfinite(float f) {
        return f == Float.POSITIVE_INFINITY || f == Float.NEGATIVE_INFINITY;
    }

    public static boolean isPowerOfTwo(int i) {
        // A power of two has one set bit, so clearing the lowest bit with i & (i - 1) leaves 0;
        // for example, 8 & 7 = 0 while 6 & 5 = 4.
        return i > 0 && (i & (i - 1)) == 0;
    }

    public static float angle(Vector f) {
        // Angle in degrees measured from the positive x axis, with positive values toward positive
        // y.
        return atan2Deg(f.y, f.x);
    }

    public static float angle(float x, float y) {
        return atan2Deg(y, x);
    }

    public static float directionTo(Vector a, Vector b) {
        // Direction of the vector from a to b, so swapping the arguments changes the result by 180
        // degrees.
        return atan2Deg(b.y - a.y, b.x - a.x);
    }

    public static float directionTo(float ax, float ay, float bx, float by) {
        return atan2Deg(by - ay, bx - ax);
    }

    public static float lerp(float t, float a, float b) {
        // t = 0 gives a and t = 1 gives b; t is not clamped, so other values extrapolate.
        return a + t * (b - a);
    }

    /**
     * Translate value from one range to an other range.
     * @param x input value
     * @param xmin input range's min
     * @param xmax input range's max
     * @param ymin output range's min
     * @param ymax output range's max
     * @return value mapped onto new range
     */
    public static float remap(float x, float xmin, float xmax, float ymin, float ymax) {
        // The input is clamped first, so the output stays between ymin and ymax; expects xmin <
        // xmax. For example, x = 5 in [0, 10] mapped onto [100, 200] gives 150.
        return ((clamp(x, xmin, xmax) - xmin) / (xmax - xmin)) * (ymax - ymin) + ymin;
    }

    /**
     * Returns a value that moves towards a target value at the specified rate.
     * @param value the value
     * @param target the target
     * @param rate the rate
     * @return the new value
     */
    public static float moveTowards(float value, float target, float rate) {
        float diff = target - value;
        if (value == target) {
        } else if (Math.abs(diff) < rate) {
            value = target;
        } else if (diff > 0) {
            value += rate;
        } else { 
            value -= rate;
        }
        return value;
    }

    /**
     * Returns the floor of the base-2 logarithm of a positive number.
     */
    public static int floorLog2(int n) {
        // Picks the highest non-zero byte and adds its bit offset to the table entry; for example,
        // 1000 < 0x10000 and >= 0x100, so the result is 8 + log2Table[3] = 9. Only inputs of zero
        // or more index the table.
        int h = n >= 0x10000 ?
            n >= 0x1000000 ? 24 + log2Table[n >> 24] : 16 + log2Table[n >> 16] :
            n >= 0x100 ? 8 + log2Table[n >> 8] : log2Table[n];
        return h;
    }

    public static int nextId() {
        // floorLog2(999) is 9, so this always returns 10.
        return floorLog2(999) + 1;
    }

}
