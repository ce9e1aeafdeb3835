/*
 * Loads bitmap fonts by name and keeps each one in a cache until reset clears it. Both getFont
 * overloads take a name string from their argument and pass it to loadFont. When loadFont throws,
 * the exception is logged and replaced by a facade font that holds only a space glyph. That facade
 * is cached under the same name, so later requests get it from the cache. loadFont pairs the atlas
 * image "fonts/<name>.png" with glyph metrics read from "fonts/<name>.fnt" under the FONT folder
 * of the distribution directory.
 */
package app.font;

import app.graphics.GameAssets;
import app.graphics.Resettable;
import app.font.config.FontKey;
import app.font.config.FontSpec;
import app.texture.Image;

import app.util.FileSystems;
import app.util.binary.BinaryReader;
import app.util.binary.CharacterReader;
import app.util.binary.MapReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles fonts.
 */
public class FontCache implements Resettable {
    private static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(FontCache.class);
    /**
     * Maps a font name string to its BitmapFont, whether that font was loaded from disk or
     * generated as a facade.
     */
    private Map cache = new HashMap();
    private GameAssets files;
    private File fontDir;

    public FontCache(GameAssets files) {
        this.files = files;
        this.fontDir = new File(files.getDistDir(), "FONT");
    }

    public final BitmapFont getFont(FontKey key) {
        String path = key.getKey();
        BitmapFont bitmapFont = null;
        try {
            bitmapFont = loadFont(path);
        } catch (Exception e) {
            LOG.warn("temporary font load failed: " + e);
        }
        return bitmapFont == null ? createFacadeFont(path) : bitmapFont;
    }

    private BitmapFont createFacadeFont(String path) {
        LOG.warn("Generating facade font: " + path);

        // The single space glyph is 16x16 with an advance of 16, so this font's line height is 16
        // and its offsets are 0.
        HashMap glyphMap = new HashMap();
        glyphMap.put(new Character(' '), new GlyphInfo(0, 0, 16, 16, 0, 0, 16));

        BitmapFont bitmapFont = new BitmapFont(Image.FACADE, glyphMap);
        cache.put(path, bitmapFont);

        return bitmapFont;
    }

    public final BitmapFont getFont(FontSpec spec) {
        String path = spec.key;
        BitmapFont bitmapFont = null;
        try {
            bitmapFont = loadFont(path);
        } catch (Exception e) {
            LOG.warn("temporary font load failed: " + e);
        }
        return bitmapFont == null ? createFacadeFont(path) : bitmapFont;
    }

    private BitmapFont loadFont(String fontName) throws IOException {
        BitmapFont bitmapFont;

        // While loading is disabled, every name resolves to the shared FALLBACK and the cache is
        // not touched.
        if (files.isLoadingDisabled()) {
            bitmapFont = BitmapFont.FALLBACK;
        } else {
            // A cache hit returns at once; on a miss, the image lookup, the file open and the
            // parse below can each throw, and then nothing is cached.
            bitmapFont = (BitmapFont) cache.get(fontName);
            if (bitmapFont == null) {
                Image texture = files.getImageAtlas().getImage("fonts/" + fontName + ".png");
                File atlasFile = new File(fontDir, "fonts/" + fontName + ".fnt");
                InputStream reader = FileSystems.openInput(atlasFile);

                // Parses the .fnt stream as a map from Character to GlyphInfo, with each value
                // decoded by GlyphInfo.PARSER.
                Map fontInfo = new MapReader(new CharacterReader(), GlyphInfo.PARSER).read(new BinaryReader(reader));

                bitmapFont = new BitmapFont(texture, fontInfo);
                cache.put(fontName, bitmapFont);
            }
        }

        return bitmapFont;
    }

    @Override
    public final void reset() {
        // After a reset, each name is loaded again on its next request, including names that had
        // fallen back to a facade.
        cache.clear();
    }
}
