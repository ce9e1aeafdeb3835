/*
 * A BitmapFont whose stringWidth reports 8 for any text, even empty text.
 */
package app.font;

import app.texture.Image;

import java.util.Map;

final class FacadeFont extends BitmapFont {
    FacadeFont(Image texture, Map glyphs) {
        super(texture, glyphs);
    }

    @Override
    public final int stringWidth(CharSequence str) {
        return 8;
    }
}
