/*
 * Extends the asset loader by adding a polygon cache to its loader list, and looks up textured
 * polygons by name, either as loaded or at a given scale.
 */
package app.body;

import app.body.poly.PolyCache;
import app.body.poly.TexturedPoly;
import app.graphics.GameAssets;
import java.io.File;
import java.util.List;

public class TileMapLoader extends GameAssets {

    private static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(TileMapLoader.class);

    private PolyCache polyCache;

    public TileMapLoader(File root, File grounds) {
        super(root, grounds);
    }

    @Override
    public final List createLoaders() {
        final List l = super.createLoaders();
        // polyCache is assigned only here. Before this runs, both getters return null and the
        // exception goes to LOG.error.
        l.add(polyCache = new PolyCache(this));
        return l;
    }

    /**
     * Any failure from the cache is logged and turned into null, so callers must handle a null
     * result.
     */
    public final TexturedPoly getObject(String name) {
        try {
            return polyCache.loadPoly(name);
        } catch (Exception e) {
            LOG.error(e, e);
            return null;
        }
    }

    public final TexturedPoly getObjectAt(Float scale, String name) {
        try {
            return polyCache.loadScaledPoly(scale, name);
        } catch (Exception e) {
            LOG.error(e, e);
            return null;
        }
    }
}
