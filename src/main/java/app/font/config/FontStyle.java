/*
 * Style choices for FontSpec; the label becomes the third segment of its key.
 */
package app.font.config;

public enum FontStyle {
    BOLD("Bold"),
    ITALIC("Italic"),
    BOLD_ITALIC("Bold Italic"),
    REGULAR("Regular");

    public final String label;

    FontStyle(String label) {
        this.label = label;
    }
}
