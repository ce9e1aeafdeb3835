package game;

import app.body.Renderable;

/**
 * Forwards each render call, with its step, to the held MeteorSprite.
 */
final class FrameListener
        implements Renderable {
    private MeteorSprite target;

    FrameListener(MeteorSprite target) {
        this.target = target;
    }

    @Override
    public final void render(float step) {
        MeteorSprite.access$300(target, step);
    }
}
