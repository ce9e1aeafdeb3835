/*
 * A polygon whose list is stored without copying and whose texture starts as a new PlacedImage
 * until setTexture replaces it.
 */
package app.body.poly;

import app.texture.PlacedImage;

import java.util.ArrayList;
import java.util.List;

public final class TexturedPoly extends AbstractPoly {

    PlacedImage texture;

    public TexturedPoly() {
        this(new ArrayList());
    }

    public TexturedPoly(final List vertexList) {
        setVertexList(vertexList);
        texture = new PlacedImage();
    }

    public final void setTexture(final PlacedImage texture) {
        this.texture = texture;
    }

    public final PlacedImage getTexture() {
        return texture;
    }
}
