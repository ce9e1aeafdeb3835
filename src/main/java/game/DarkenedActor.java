package game;

import app.graphics.Color;

/**
 * Actor with 100 health, drawn darker when its tint is plain white.
 */
public final class DarkenedActor extends Defaults {
    private static final Color darkColor = new Color(0.2F, 0.2F, 0.2F);
    private boolean isDimmed;

    public DarkenedActor(GameContext context, float x, float y) {
        super(context, x, y);
        this.setHealth(100);
    }

    @Override
    public final void step() {
        super.step();
        // Recomputed every step after the superclass step.
        this.isDimmed = this.animating || this.isStunned();
    }

    @Override
    public final Color getTint() {
        // Only exact white is swapped for the dark gray; any other tint passes through.
        Color color;
        return (color = super.getTint()) == Color.WHITE ? darkColor : color;
    }

    @Override
    public final boolean blocksHit(int id, float dx, float dy, DamageType source) {
        // A non-POISON hit with dx > 0 that is mostly horizontal (|dx| greater than half of |dy|)
        // is always blocked while not dimmed. Every other case defers to super.
        return source.getElement() != Element.POISON && !this.isDimmed && dx > 0.0F && Math.abs(dx) > 0.5F * Math.abs(dy) ? true : super.blocksHit(id, dx, dy, source);
    }
}
