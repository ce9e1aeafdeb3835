/*
 * Anti-aliasing choices for FontSpec; each label enters the hashed part of the spec key.
 */
package app.font.config;

public enum AntiAliasMode {
    CRISP("AnCr"),
    STRONG("AnSt"),
    SHARP("antiAliasSharp"),
    SMOOTH("AnSm"),
    NONE("Anno");

    public final String label;

    AntiAliasMode(String label) {
        this.label = label;
    }
}
