/*
 * Holds animation frames and keeps at least one, so getFirstFrame can always read index 0.
 */
package app.body.poly;

import java.util.ArrayList;
import java.util.List;

public final class AnimatedPoly {

    List frames;

    public AnimatedPoly() {
        setFrames(new ArrayList());
    }

    /**
     * A null list is replaced, and an empty list gets a default Frame added, which also changes
     * the caller's list.
     */
    public final void setFrames(List newFrames) {
        if (newFrames == null) {
            newFrames = new ArrayList();
        }
        if (newFrames.size() == 0) {
            newFrames.add(new Frame());
        }
        frames = newFrames;
    }

    public final Frame getFirstFrame() {
        return (Frame) frames.get(0);
    }
}
