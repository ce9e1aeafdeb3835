/*
 * Loads textured polygons from a POLY folder under the distribution directory and caches them by
 * name. Names ending in animatedpoly are read as animations and give their first frame's poly.
 * loadScaledPoly keeps one nested PolyCache per scale factor, building each scaled polygon from
 * the unscaled cached one. reset clears every map and the nested caches.
 */
package app.body.poly;

import app.geometry.Matrix;
import app.geometry.Vector;
import app.graphics.GameAssets;
import app.graphics.Resettable;
import app.graphics.Transform;
import app.texture.PlacedImage;
import app.util.WrappedIOException;
import app.xml.XmlFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PolyCache implements Resettable {
    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(PolyCache.class);
    private Map texturedCache = new HashMap();
    private Map animatedCache = new HashMap();
    private Map polyListCache = new HashMap();
    private Map frameCache = new HashMap();
    private Map scaledCaches = new HashMap();
    private final GameAssets context;
    private File polyDir;

    public PolyCache(final GameAssets ctx) {
        context = ctx;
        polyDir = new File(context.getDistDir(), "POLY");
    }

    public final TexturedPoly loadPoly(final String name) throws WrappedIOException {
        TexturedPoly poly = (TexturedPoly) texturedCache.get(name);
        if (poly == null) {
            // The animation is cached under the same name as the poly taken from it, so a later
            // call returns that poly directly from texturedCache.
            if (name.endsWith("animatedpoly")) {
                AnimatedPoly animatedPoly = (AnimatedPoly) animatedCache.get(name);
                if (animatedPoly == null) {
                    animatedPoly = (AnimatedPoly) XmlFiles.readObject(new File(polyDir, name), new AnimatedPolyIO(context));
                    animatedCache.put(name, animatedPoly);
                }
                poly = animatedPoly.getFirstFrame().getPoly();
            } else {
                poly = (TexturedPoly) XmlFiles.readObject(new File(polyDir, name), new TexturedPolyIO(context));
            }
            texturedCache.put(name, poly);
        }

        return poly;
    }

    public final TexturedPoly loadScaledPoly(final Float pScale, final String pName) throws WrappedIOException {
        // Float keys compare by value, so each distinct scale factor gets exactly one nested
        // cache.
        PolyCache scaledCache = (PolyCache) scaledCaches.get(pScale);
        if (scaledCache == null) {
            scaledCache = new PolyCache(context);
            scaledCaches.put(pScale, scaledCache);
        }
        TexturedPoly cached = (TexturedPoly) scaledCache.texturedCache.get(pName);
        if (cached == null) {
            // The base polygon comes from this cache, unscaled, and is itself cached on first use.
            final TexturedPoly poly = loadPoly(pName);
            final Transform scale = new Transform(new Vector(), pScale.floatValue(), 0, false, false);

            final Vector[] array = poly.getVertices();
            final List scaledList = new ArrayList();
            final Matrix rotation = new Matrix(scale.rotation);
            final int length = array.length;
            for (int i = 0; i < length; i++) {
                // Each vertex is copied before it is changed, so the cached unscaled polygon stays
                // intact; ColoredVertex copies keep their color.
                final Vector v = array[i].copy();
                // The steps run in a fixed order: rotate, optionally flip each axis, scale, then
                // translate, all from the fields of the transform.
                v.transformInPlace(rotation);
                if (scale.flipX) {
                    v.x = -v.x;
                }
                if (scale.flipY) {
                    v.y = -v.y;
                }
                v.scaleInPlace(scale.scale);
                v.addInPlace(scale.translation);
                scaledList.add(v);
            }
            final Poly scaledInstance = new Poly(scaledList);
            // The texture is copied and its transform combined with the same scale, so it lines up
            // with the scaled vertices.
            PlacedImage scaledTexture = new PlacedImage(poly.getTexture());
            scaledTexture.setTransform(scaledTexture.getTransform().combine(scale));

            cached = new TexturedPoly();
            cached.setVertices(scaledInstance.getVertices());
            cached.setTexture(scaledTexture);
            // The result is stored in the nested cache for this scale, keyed by name.
            scaledCache.texturedCache.put(pName, cached);
        }

        return cached;
    }

    @Override
    public final void reset() {
        texturedCache.clear();
        animatedCache.clear();
        polyListCache.clear();
        frameCache.clear();
        // Nested caches are reset before the map is cleared, so their own maps are emptied too.
        for (Iterator iterator = scaledCaches.values().iterator(); iterator.hasNext(); ) {
            final PolyCache scaledCache = (PolyCache) iterator.next();
            scaledCache.reset();
        }
        scaledCaches.clear();
    }
}
