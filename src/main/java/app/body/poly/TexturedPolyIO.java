/*
 * Converts a TexturedPoly to and from XML. The vertices and their colors are packed into one
 * comma-separated "hull" string, and the texture is a nested element handled by
 * TransformedImageNode.
 */
package app.body.poly;

import app.graphics.Color;
import app.graphics.GameAssets;
import app.graphics.AssetConverter;
import app.texture.PlacedImage;
import app.texture.TransformedImageNode;
import app.util.ObjectUtils;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TexturedPolyIO extends AssetConverter {

    public TexturedPolyIO(final GameAssets context) {
        super("TexturedPoly", context);
    }

    @Override
    public final Object read(final XmlElementReader r) {
        final List vertices = new ArrayList();

        final String hull = r.getString("hull");
        Color color = null;
        // An empty hull skips parsing and yields a polygon with no vertices.
        if (hull.length() > 0) {
            final String[] coords = hull.split(",");
            for (int i = 0; i < coords.length; i++) {
                final String s = coords[i];
                // "!<argb>" sets the color of the following vertices
                if (s.charAt(0) == '!') {
                    color = new Color(Integer.parseInt(s.substring(1)));
                } else {
                    // The other tokens come as x,y pairs. For "!255,1.5,2,3,4" both (1.5,2) and
                    // (3,4) get the color built from 255. Vertices that appear before any "!"
                    // token get a null color.
                    vertices.add(new ColoredVertex(Float.parseFloat(s), Float.parseFloat(coords[++i]), color));
                }
            }
        }

        final TexturedPoly poly = new TexturedPoly(vertices);
        poly.setTexture((PlacedImage) r.getObject("texture", new TransformedImageNode(getAssets()), new PlacedImage()));
        return poly;
    }

    @Override
    public final void write(final Object object, final XmlElementWriter w) {
        final TexturedPoly poly = (TexturedPoly) object;
        final StringBuilder hull = new StringBuilder();
        Color oldColor = null;
        // Every vertex must be a ColoredVertex, because of the cast below.
        for (Iterator iterator = poly.vertexList.iterator(); iterator.hasNext(); ) {
            final ColoredVertex vertex = (ColoredVertex) iterator.next();
            Color color = vertex.getColor();
            // A "!" token is written only when the color differs from the previous vertex's color,
            // so runs of the same color share one token. A leading null color writes no token.
            if (!ObjectUtils.equalsNullSafe(oldColor, color)) {
                hull.append('!').append(color.toArgb()).append(',');
            } else {
                color = oldColor;
            }
            // Every value ends with a comma; String.split drops the trailing empty token when the
            // string is read back.
            hull.append(vertex.x).append(',').append(vertex.y).append(',');
            oldColor = color;
        }
        w.setString("hull", hull.toString());
        w.setObject("texture", poly.texture, new TransformedImageNode(getAssets()));
    }
}
