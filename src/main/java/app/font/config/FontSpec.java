/*
 * Describes a font to render: name, size, style, anti-aliasing, colors, outline width, shadow
 * color and charset. It derives a key from these, which FontCache uses as the font's file name.
 */
package app.font.config;

import app.graphics.Color;

import java.util.Set;

public final class FontSpec {
    public final String key;
    private String name;
    private int size;
    private FontStyle effect;
    private AntiAliasMode antiAlias;
    private Color primaryColor;
    private int outlineWidth;
    private Color secondaryColor;
    private int shadowAlpha;
    private Color tertiaryColor;
    private Set charset;
    private boolean enabled = true;

    public FontSpec(String name, int size, FontStyle effect, AntiAliasMode antiAlias, Color primary, int outlineWidth, Color secondary,
                    Color shadow, Set charset) {
        this.name = name;
        this.size = size;
        this.effect = effect;
        this.antiAlias = antiAlias;
        this.primaryColor = primary;
        this.outlineWidth = outlineWidth;
        this.secondaryColor = secondary;
        // The shadow alpha is 100 for every spec, and it still enters the key hash.
        this.shadowAlpha = 100;
        this.tertiaryColor = shadow;
        this.charset = charset;
        // The key is name_size_style_ followed by the absolute hash of the remaining settings,
        // with colors written in hex. Whitespace is then removed, so "Blambot Casual", 30 and BOLD
        // give "BlambotCasual_30_Bold_" followed by that number. Only the charset's size enters
        // the hash, not its characters.
        this.key = (this.name + "_"
                + this.size + "_"
                + this.effect.label + "_" + Math.abs(
                (antiAlias.label + "_"
                        + Integer.toHexString(primary.toArgb()) + "_"
                        + outlineWidth + "_"
                        + Integer.toHexString(secondary.toArgb()) + "_"
                        + this.shadowAlpha + "_"
                        + Integer.toHexString(shadow.toArgb()) + "_"
                        + this.charset.size() + "_"
                        + true).hashCode()
        )).replaceAll("\\s", "");
    }

    public FontSpec(String name, int size, FontStyle effect, AntiAliasMode antiAlias, Color primary, int outlineWidth, Color secondary) {
        // The short form reuses the primary color as the shadow color and takes ASCII_CHARS as the
        // charset.
        this(name, size, effect, antiAlias, primary, outlineWidth, secondary, primary, FontPresets.ASCII_CHARS);
    }

    @Override
    public final String toString() {
        return key;
    }
}
