/*
 * Font weight or slant for FontKey; the label becomes a key segment and the index is stored per
 * constant.
 */
package app.font.config;

public enum FontFace {
    PLAIN("plain", 0),
    BOLD("bold", 1),
    ITALIC("italic", 2);

    public final String label;
    private int index;

    FontFace(String label, int index) {
        this.label = label;
        this.index = index;
    }
}
