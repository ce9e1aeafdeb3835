/*
 * Color is a mutable RGBA color with float channels, normally in 0..1, plus a set of named
 * constants. It converts to and from one packed ARGB int, with alpha in the top byte and then red,
 * green and blue. toArgb rounds each channel to a byte, and the int constructor scales each byte
 * back by 1/255. Because of this, a color that goes out through the int and back in keeps only 256
 * steps per channel.
 */
package app.graphics;

import app.xml.XmlConverter;

public final class Color {
    private static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(Color.class);

    public static final Color WHITE = new Color(1.0f, 1.0f, 1.0f);
    private static Color GRAY_75 = new Color(0.75f, 0.75f, 0.75f);
    private static Color GRAY_50 = new Color(0.50f, 0.50f, 0.50f);
    private static Color GRAY_25 = new Color(0.25f, 0.25f, 0.25f);
    public static final Color BLACK = new Color(0.0f, 0.0f, 0.0f);
    private static Color RED = new Color(1.0f, 0.0f, 0.0f);
    private static Color PINK = new Color(1.0f, 0.6836f, 0.6836f);
    private static Color ORANGE = new Color(1.0f, 0.78125f, 0.0f);
    public static final Color YELLOW = new Color(1.0f, 1.0f, 0.0f);
    public static final Color GREEN = new Color(0.0f, 1.0f, 0.0f);
    /**
     * Built from a packed ARGB int through the int constructor, unlike the float-built constants
     * around it.
     */
    private static Color FOREST_GREEN = new Color(-14115836);
    public static final Color MAGENTA = new Color(1.0f, 0.0f, 1.0f);
    public static final Color CYAN = new Color(0.0f, 1.0f, 1.0f);
    public static final Color BLUE = new Color(0.0f, 0.0f, 1.0f);
    private static Color TRANSPARENT = new Color(0.0f, 0.0f, 0.0f, 0.0f);
    /**
     * Green and blue are given as byte fractions, so toArgb gives back exactly 210 and 1:
     * 210/255*255+0.5 truncates to 210, and 1/255*255+0.5 truncates to 1.
     */
    private static Color GOLD = new Color(1.0f, 210.0f / 255.0f, 1 / 255.0f);

    private static XmlConverter SERIALIZER = new ColorSerializer();

    /**
     * Public and mutable, and no method clamps them, so values outside 0..1 stay as set until
     * toArgb turns them into bytes.
     */
    public float red, green, blue, alpha;

    /**
     * Each channel must be in 0..1 to stay within its 8 bits of the int. Opaque alpha 255 shifted
     * by 24 sets the sign bit, so WHITE packs to 0xFFFFFFFF, which is -1.
     */
    public final int toArgb() {
        return toByte(this.alpha) << 24 | toByte(this.red) << 16 | toByte(this.green) << 8 | toByte(this.blue);
    }

    /**
     * Adds 0.5 before the truncating cast to round to the nearest byte. For example, 0.75*255 =
     * 191.25, plus 0.5 is 191.75, which truncates to 191.
     */
    private static int toByte(final float value) {
        return (int) (value * 255 + 0.5f);
    }

    public Color(final float r, final float g, final float b, final float a) {
        this.red   = r;
        this.green = g;
        this.blue  = b;
        this.alpha = a;
    }

    /**
     * Alpha defaults to 1, fully opaque.
     */
    public Color(final float r, final float g, final float b) {
        this(r, g, b, 1.0f);
    }
    /**
     * Shifts and masks each byte with 0xff, so the sign extension of the top byte is dropped. For
     * example, 0xFF000000 gives alpha near 1.0 and zero for each color channel.
     */
    public Color(final int argb) {
        // each channel byte scaled by 1 / 255
        this.alpha = ((argb >> 24) & 0xff) * 0.003921569f;
        this.red   = ((argb >> 16) & 0xff) * 0.003921569f;
        this.green = ((argb >>  8) & 0xff) * 0.003921569f;
        this.blue  = ((argb >>  0) & 0xff) * 0.003921569f;
    }

    /**
     * Opaque black.
     */
    public Color() {
        this(0.0f, 0.0f, 0.0f, 1.0f);
    }

    @Override
    public final String toString() {
        return "Color [" + this.red + ", " + this.green + ", " + this.blue + ", " + this.alpha + "]";
    }

    @Override
    public final boolean equals(final Object obj) {
        // Requires the exact same class; a subclass instance never compares equal.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        final Color o = (Color) obj;
        // Float == treats -0.0 and 0.0 as equal, and a NaN channel never equals itself.
        return this.red == o.red && this.green == o.green && this.blue == o.blue && this.alpha == o.alpha;
    }

    @Override
    public final int hashCode() {
        // A weighted sum truncated to int. For example, red 1 with green and blue 0 and alpha 1
        // gives 125000000 + 1 = 125000001. Colors that equals accepts produce the same sum, since
        // -0.0 and 0.0 multiply alike.
        return (int) (this.red * 125000000 + this.green * 25000 + this.blue * 500 + this.alpha);
    }
    /**
     * Takes channel bytes 0..255 and scales them by 1/255 into an opaque color, so fromRgb(255, 0,
     * 0) gives red 1.
     */
    public static Color fromRgb(final int red, final int green, final int blue) {
        return new Color(red * 0.003921569f, green * 0.003921569f, blue * 0.003921569f);
    }
}
