/*
 * Declares the game's preset fonts as static constants: one FontKey and a number of FontSpecs.
 * Each createSpec overload adds the spec it builds to the private specs list, and the FontKey is
 * added to the fonts list in a static block. Static initializers run in text order, so ASCII_CHARS
 * must be built before allChars and before every spec that passes it.
 */
package app.font.config;

import app.graphics.Color;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FontPresets {
    private static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(FontPresets.class);

    /**
     * Every character of the literal, including space and tab, stored in a sorted TreeSet of
     * Character.
     */
    public static final Set ASCII_CHARS = toCharSet("[]\\;',./{}|:\"<>? \tabcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`1234567890-=~!@#$%^&*()_+");
    private static Set allChars = new HashSet();

    static {
        allChars.addAll(ASCII_CHARS);
        // Reading ExtendedCharset.charToIndex triggers that class's static initializer first, so
        // its three extra characters are present here.
        allChars.addAll(ExtendedCharset.charToIndex.keySet());
    }

    private static List fonts = new ArrayList();
    private static List specs = new ArrayList();

    public static final FontKey VERDANA_OUTLINE = new FontKey("Verdana", FontFace.BOLD, EffectType.OUTLINE);

    static {
        fonts.add(VERDANA_OUTLINE);
    }

    public static final FontSpec ARIAL_20 = createSpec("Arial", 20, FontStyle.BOLD, AntiAliasMode.SHARP, Color.WHITE, 0, Color.BLACK);
    public static final FontSpec ARIAL_32 = createSpec("Arial", 32, FontStyle.BOLD, AntiAliasMode.SHARP, Color.WHITE, 0, Color.BLACK);
    public static final FontSpec ARIAL_32_SMOOTH = createSpec("Arial", 32, FontStyle.BOLD, AntiAliasMode.SMOOTH, Color.WHITE, 2, Color.BLACK);
    /**
     * With only digits and slash, the charset size differs from ASCII_CHARS, and so the key's hash
     * differs from an otherwise equal ASCII spec.
     */
    public static final FontSpec TAHOMA_18 = createSpec("Tahoma", 18, FontStyle.REGULAR, AntiAliasMode.SHARP, Color.WHITE, 0, Color.BLACK, toCharSet(
            "0123456789/"));
    public static final FontSpec BLAMBOT_65 = createSpec("Blambot Casual", 65, FontStyle.BOLD, AntiAliasMode.STRONG, Color.WHITE, 2, Color.fromRgb(71, 18, 0),
            toCharSet("0123456789-"));
    public static final FontSpec BLAMBOT_30 = createSpec("Blambot Casual", 30, FontStyle.BOLD, AntiAliasMode.SMOOTH, Color.WHITE, 0, Color.BLACK);

    /**
     * Repeated letters such as those in "Enemies" and "Remains" are counted once by toCharSet, and
     * that distinct count is what enters the key.
     */
    public static final FontSpec BLAMBOT_32_ENEMY = createSpec("Blambot Casual", 32, FontStyle.BOLD, AntiAliasMode.SMOOTH, Color.fromRgb(200, 30, 30),
            Color.fromRgb(71, 18, 0), Color.fromRgb(255, 50, 50), toCharSet("0123456789 EnemiesyRemains"));

    public static final FontSpec BLAMBOT_52_INVADER = createSpec("Blambot Casual",
            52,
            FontStyle.BOLD,
            AntiAliasMode.SMOOTH,
            Color.fromRgb(200, 30, 30),
            Color.fromRgb(51, 13, 0),
            Color.fromRgb(255, 50, 50),
            toCharSet("0123456789- Invader!No Spells!"));

    public static final FontSpec BLAMBOT_52_COMPLETE = createSpec("Blambot Casual", 52, FontStyle.BOLD, AntiAliasMode.SMOOTH, Color.fromRgb(222, 218, 177),
            Color.fromRgb(71, 18, 0), Color.fromRgb(254, 254, 254), toCharSet("0123456789- Complete!"));

    public static final FontSpec BLAMBOT_32_SCORE = createSpec("Blambot Casual", 32, FontStyle.BOLD, AntiAliasMode.SMOOTH, Color.fromRgb(222, 218, 177),
            Color.fromRgb(71, 18, 0), Color.fromRgb(254, 254, 254), toCharSet("0123456789 ScoreBestNew!"));

    public static final FontSpec BLAMBOT_48_ACHIEVEMENT = createSpec("Blambot Casual", 48, FontStyle.BOLD, AntiAliasMode.SMOOTH, Color.fromRgb(222, 218, 177),
            Color.fromRgb(71, 18, 0), Color.fromRgb(254, 254, 254), toCharSet("Achievement!"));

    public static final FontSpec BLAMBOT_40_GOLD = createSpec("Blambot Casual", 40, FontStyle.BOLD, AntiAliasMode.SMOOTH, Color.fromRgb(255, 152, 2),
            Color.fromRgb(71, 18, 0), Color.fromRgb(255, 242, 0), ASCII_CHARS);

    public static final FontSpec BLAMBOT_26 = createSpec("Blambot Casual", 26, FontStyle.BOLD, AntiAliasMode.SMOOTH, Color.fromRgb(222, 218, 177),
            Color.fromRgb(71, 18, 0), Color.fromRgb(254, 254, 254), ASCII_CHARS);

    /**
     * Uses FontSpec's short constructor, so the shadow color equals the primary color and the
     * charset is ASCII_CHARS.
     */
    private static FontSpec createSpec(String name, int size, FontStyle effect, AntiAliasMode antiAlias, Color primary, int outlineWidth, Color secondary) {
        FontSpec spec = new FontSpec(name, size, effect, antiAlias, primary, outlineWidth, secondary);
        specs.add(spec);
        return spec;
    }

    /**
     * Takes an explicit charset but still passes the primary color as the shadow color.
     */
    private static FontSpec createSpec(String name, int size, FontStyle effect, AntiAliasMode antiAlias, Color primary, int outlineWidth, Color secondary, Set charset) {
        FontSpec spec = new FontSpec(name, size, effect, antiAlias, primary, outlineWidth, secondary, primary, charset);
        specs.add(spec);
        return spec;
    }

    /**
     * Three-color form: the outline width is fixed at 2 and the third color becomes the shadow.
     * Its sixth parameter is a Color instead of an int, which tells it apart from the overload
     * above.
     */
    private static FontSpec createSpec(String name, int size, FontStyle effect, AntiAliasMode antiAlias, Color primary, Color secondary, Color shadow, Set charset) {
        FontSpec spec = new FontSpec(name, size, effect, antiAlias, primary, 2, secondary, shadow, charset);
        specs.add(spec);
        return spec;
    }

    /**
     * Repeated characters are kept once, so a key's charset size counts distinct characters. For
     * example, "Achievement!" has 12 characters but yields a set of 10, because 'e' appears three
     * times.
     */
    private static Set toCharSet(String str) {
        Set set = new TreeSet();
        for (int i = 0; i < str.length(); i++) {
            set.add(str.charAt(i));
        }
        return set;
    }
}
