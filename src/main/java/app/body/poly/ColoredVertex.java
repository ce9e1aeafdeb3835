/*
 * A vertex whose color defaults to white and is kept by copy().
 */
package app.body.poly;

import app.geometry.Vector;
import app.graphics.Color;
import app.xml.XmlConverter;

/**
 * Vector carrying a vertex color.
 */
public final class ColoredVertex extends Vector {
    private static Color defaultColor = Color.WHITE;
    private static XmlConverter colorSerializer = new ColorVectorIO();
    Color color;

    @Override
    public final Vector copy() {
        // The copy shares the same Color instance, so a copied vertex keeps the original's color.
        return new ColoredVertex(this);
    }

    public ColoredVertex() {
        color = defaultColor;
    }

    public ColoredVertex(final float x, final float y, final Color color) {
        super(x, y);
        this.color = color;
    }

    private ColoredVertex(final ColoredVertex other) {
        this(other.x, other.y, other.color);
    }

    public final Color getColor() {
        return color;
    }
}
