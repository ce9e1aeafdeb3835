package game;

import app.body.Renderable;

/**
 * Forwards each render call, with its step, to the held GrassBladeSpell.
 */
final class FrameListener
        implements Renderable {
    private GrassBladeSpell target;

    FrameListener(GrassBladeSpell target) {
        this.target = target;
    }

    @Override
    public final void render(float step) {
        GrassBladeSpell.drawShadow(target, step);
    }
}
