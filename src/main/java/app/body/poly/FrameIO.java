/*
 * Reads and writes a Frame as an integer "delayMs" plus a nested "poly" element handled by a new
 * TexturedPolyIO.
 */
package app.body.poly;

import app.graphics.GameAssets;
import app.graphics.AssetConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

/**
 * Combines Poly with fixed delay between frames.
 */
public final class FrameIO extends AssetConverter {

    public FrameIO(final GameAssets context) {
        super("Frame", context);
    }

    @Override
    public final Object read(final XmlElementReader r) {
        // The defaults from the Frame constructor are both overwritten by the values read.
        final Frame frame = new Frame();
        frame.delayMs = r.getInt("delayMs");
        frame.poly = (TexturedPoly) r.getObject("poly", new TexturedPolyIO(getAssets()));
        return frame;
    }

    @Override
    public final void write(final Object object, final XmlElementWriter w) {
        final Frame frame = (Frame) object;
        w.setInt("delayMs", frame.delayMs);
        w.setObject("poly", frame.poly, new TexturedPolyIO(getAssets()));
    }
}
