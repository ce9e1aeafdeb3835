/*
 * Converts an AnimatedPoly to and from XML as a "frames" list of Frame elements, each read or
 * written with a new FrameIO sharing these assets.
 */
package app.body.poly;

import app.graphics.GameAssets;
import app.graphics.AssetConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

public final class AnimatedPolyIO extends AssetConverter {

    public AnimatedPolyIO(final GameAssets context) {
        super("AnimatedPoly", context);
    }

    @Override
    public final Object read(final XmlElementReader r) {
        final AnimatedPoly poly = new AnimatedPoly();
        // setFrames supplies a default frame if the list comes back empty.
        poly.setFrames(r.getObjectList("frames", new FrameIO(getAssets())));
        return poly;
    }

    @Override
    public final void write(final Object object, final XmlElementWriter w) {
        w.setObjectList("frames", ((AnimatedPoly) object).frames, new FrameIO(getAssets()));
    }
}
