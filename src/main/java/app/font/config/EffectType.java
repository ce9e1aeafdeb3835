/*
 * Effects for FontKey; each label becomes one underscore-separated segment of the key string.
 */
package app.font.config;

public enum EffectType {
    SIMPLE("simple"),
    OUTLINE("outline"),
    DROP_SHADOW("dropshadow"),
    ANTIALIAS("antialias");

    public final String label;

    EffectType(String label) {
        this.label = label;
    }
}
