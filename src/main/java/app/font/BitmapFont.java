package app.font;

import app.graphics.QuadBatch;
import app.texture.Image;
import app.texture.Texture;

import java.util.Collections;
import java.util.Map;

/**
 * Texture-based font.
 */
public class BitmapFont {
    private static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(BitmapFont.class);

    /**
     * Facade font that reports a fixed string width. Like the facade of FontCache it holds only ' ',
     * so its offsets and line height come from that glyph.
     */
    public static final BitmapFont FALLBACK = new FacadeFont(Image.FACADE, Collections.singletonMap(new Character(' '), new GlyphInfo(0, 0, 16, 16, 0, 0, 16)));

    private Image texture;
    private Texture pageRegion;
    private int imageOffsetX;
    private int imageOffsetY;
    private Map glyphs;
    private int offsetX;
    private int offsetY;
    private int lineHeight;

    /**
     * Builds texture coordinates and layout offsets. The image must hold a single texture, and its
     * first texture becomes the only page.
     */
    public BitmapFont(Image texture, Map glyphs) {
        if (!texture.isSingleTexture()) {
            throw new RuntimeException("TODO: allow non-singlet font images");
        }

        this.texture = texture;
        this.pageRegion = texture.getTextures()[0];
        // The image's position inside its texture. It is added to every glyph position when UVs
        // are computed.
        imageOffsetX = texture.getOffsetX();
        imageOffsetY = texture.getOffsetY();

        this.glyphs = glyphs;

        // Texture size in scaled units: a 256-pixel-wide texture at scale 2 gives 512.
        float textureWidth = pageRegion.getWidth() * texture.getScale();
        float textureHeight = pageRegion.getHeight() * texture.getScale();

        int xOffsetBegin = Integer.MAX_VALUE;
        int yOffsetBegin = Integer.MAX_VALUE;
        int yOffsetEnd = Integer.MIN_VALUE;
        for (Object o : glyphs.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            GlyphInfo info = (GlyphInfo) entry.getValue();

            xOffsetBegin = Math.min(xOffsetBegin, info.xOffset);
            yOffsetBegin = Math.min(yOffsetBegin, info.yOffset);
            yOffsetEnd = Math.max(yOffsetEnd, info.yOffset + info.height);

            // UVs are written onto the GlyphInfo objects themselves, so a glyph map shared by two
            // fonts keeps the UVs of whichever was built last.
            info.computeUv(imageOffsetX, imageOffsetY, textureWidth, textureHeight);
        }

        // Shifts drawing so the smallest glyph offsets land on the requested point. For example, y
        // extents from 2 to 17 give offsetY -2 and lineHeight 15.
        offsetX = -xOffsetBegin;
        offsetY = -yOffsetBegin;
        lineHeight = yOffsetEnd - yOffsetBegin;
    }

    /**
     * A character without an entry comes back as null; measuring and drawing skip it.
     */
    private GlyphInfo getGlyph(char c) {
        return (GlyphInfo) glyphs.get(new Character(c));
    }

    public int stringWidth(CharSequence str) {
        int width = 0;
        int len = str.length();

        for (int i = 0; i < len; i++) {
            GlyphInfo info = getGlyph(str.charAt(i));
            width += info == null ? 0 : info.xAdvance;
        }

        return width;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    @Override
    public String toString() {
        return "Font[" + texture.getName() + "]";
    }

    /**
     * Draws the given {@code text} at the given {@code screenX} and {@code screenY} coordinates hinted by {@code
     * alignment}.
     *
     * @param text text to draw
     * @param screenX x  coordinate to draw the text from
     * @param screenY y  coordinate to draw the text from
     * @param alignment alignment bit flags
     */
    public final void draw(CharSequence text, int screenX, int screenY, int alignment) {
        // Empty text or a lone space draws nothing, and the texture bind is skipped too.
        int len = text.length();
        if (len == 0 || (len == 1 && text.charAt(0) == ' ')) {
            return;
        }

        int x = screenX + offsetX;
        int y = screenY + offsetY;

        // alignment bits: 1 horizontal center, 8 right, 2 vertical center, 0x10 bottom
        if ((alignment & 1) != 0) {
            // Centering wins when bit 8 is also set. The shift halves the width rounding down, so
            // a width of 15 moves the text by 7.
            x -= stringWidth(text) >> 1;
        } else if ((alignment & 8) != 0) {
            x -= stringWidth(text);
        }

        if ((alignment & 2) != 0) {
            y -= lineHeight >> 1;
        } else if ((alignment & 0x10) != 0) {
            y -= lineHeight;
        }

        // One bind covers every quad because the font has a single page.
        QuadBatch.bindTexture(pageRegion);

        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            GlyphInfo info = getGlyph(c);

            // Spaces advance the pen without a quad, but they still need a glyph for xAdvance; a
            // character without a glyph neither draws nor advances.
            if (info == null) {
                continue;
            }
            if (c != ' ') {
                final int destX = x + info.xOffset;
                final int destY = y + info.yOffset;
                QuadBatch.drawQuad(destX, destY, destX + info.width, destY + info.height,
                        info.u0, info.v0, info.u1, info.v1);
            }
            x += info.xAdvance;
        }
    }
}
