/*
 * Menu button drawn from a textured polygon's sprite; when visible it draws the sprite a second
 * time at half alpha over the white pass.
 */
package game;

import app.body.poly.TexturedPoly;
import app.graphics.Color;
import app.graphics.QuadBatch;
import app.texture.PlacedImage;

public abstract class SpriteButton extends MenuButton {
    private PlacedImage sprite;

    public SpriteButton(GameContext game, int id, TexturedPoly poly) {
        super(game, id, poly.getVertices());

        sprite = poly.getTexture();
    }

    public final PlacedImage getSprite() {
        return sprite;
    }

    public void drawIdle(float step) {
        QuadBatch.setColor(Color.WHITE);

        sprite.draw();
    }

    /**
     * Draws the idle white pass first, then the same sprite again at alpha 0.5.
     */
    public void drawHighlighted(float step) {
        drawIdle(step);

        QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 0.5F);

        sprite.draw();
    }

    @Override
    public void draw(float step) {
        if (isVisible()) {
            drawHighlighted(step);
        } else {
            drawIdle(step);
        }
    }
}
