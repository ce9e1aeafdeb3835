/*
 * Identifies a font by name, face and effect and derives a key string with whitespace removed,
 * which FontCache uses as the font's file name. Only the three-argument constructor is public. It
 * fixes white as the primary color, black as the secondary color and the ASCII set, with the size
 * set to 16.
 */
package app.font.config;

import app.graphics.Color;

import java.util.Set;

public final class FontKey {
    private String name;
    private int size;
    private FontFace face;
    private EffectType effect;
    private Color primaryColor;
    private Color secondaryColor;
    private Set charset;
    private int offset;
    private boolean kerning = true;
    private boolean hinting = true;
    private final String key;

    private FontKey(String name, FontFace face, EffectType effect, Color primary, Color secondary, Set charset) {
        this.name = name;
        this.size = 16;
        this.face = face;
        this.effect = effect;
        this.primaryColor = primary;
        this.secondaryColor = secondary;
        this.charset = charset;
        this.offset = effect == EffectType.OUTLINE ? 0 : 2;
        // The key has the form name_16_face_effect_N, where N is the absolute hash of the two ARGB
        // colors, the charset's size and the kerning flag. For example, Verdana, bold, outline
        // gives "Verdana_16_bold_outline_" followed by that number. Whitespace is stripped
        // afterwards, so a name like "Blambot Casual" becomes "BlambotCasual".
        this.key = (this.name + "_" + this.size + "_" + this.face.label + "_" + this.effect.label + "_" + Math.abs((this.primaryColor.toArgb() + "_" + this
                .secondaryColor.toArgb() + "_" + this.charset.size() + "_" + this.kerning).hashCode())).replaceAll("\\s", "");
    }

    public FontKey(String name, FontFace face, EffectType effect) {
        this(name, face, effect, Color.WHITE, Color.BLACK);
    }

    private FontKey(String name, FontFace face, EffectType effect, Color primary, Color secondary) {
        this(name, face, effect, primary, secondary, FontPresets.ASCII_CHARS);
    }

    public final String getKey() {
        return key;
    }

    @Override
    public final String toString() {
        return key;
    }
}
