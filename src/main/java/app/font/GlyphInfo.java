/*
 * Holds one glyph's rectangle in its atlas image (x, y, width, height), its draw offsets, its pen
 * advance, and the texture coordinates computed from these. u0 to v1 stay 0 until computeUv runs.
 */
package app.font;

import app.util.binary.BinaryConverter;

public final class GlyphInfo {
    public static final BinaryConverter PARSER = new GlyphInfoParser();

    int width;
    int height;
    int xOffset;
    int yOffset;
    int xAdvance;
    float u0;
    float v0;
    float u1;
    float v1;

    private int x;
    private int y;

    public GlyphInfo(int x, int y, int width, int height, int xOffset, int yOffset, int xAdvance) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.xAdvance = xAdvance;
    }

    @Override
    public final String toString() {
        return "ci:(" + x + "," + y + ")," + width + "x" + height;
    }

    /**
     * Shifts the rectangle by the image's offset within its page and divides by the page size. For
     * example, x=10, px=6, width=16 and rw=256 give u0=16/256=0.0625 and u1=32/256=0.125.
     */
    public final void computeUv(int px, int py, float rw, float rh) {
        u0 = (x + px) / rw;
        u1 = (x + px + width) / rw;

        v0 = (y + py) / rh;
        v1 = (y + py + height) / rh;
    }
}
