/*
 * Draws strings of decimal digits from ten images loaded as prefix plus 0 to 9 plus ".png", moving
 * the batch's x translation by each image's width plus spacing; measure sums those same steps so
 * callers can place text before drawing it.
 */
package game;

import app.graphics.QuadBatch;
import app.texture.Image;

/**
 * Utility class which renders a series of digits read from images.
 */
public final class DigitRenderer {
    private int maxHeight;
    private Image[] digitImages;
    private int spacing;

    public DigitRenderer(GameContext game, String prefix, int spacing) {
        this.spacing = spacing;

        // Load digit images.
        digitImages = new Image[10];
        float maxWidth = 0;
        for (int i = 0; i < 10; i++) {
            Image image = game.getResourceManager().loadImage(prefix + i + ".png");
            digitImages[i] = image;
            // Despite the variable's name, this keeps the largest image height, so getHeight
            // reports the tallest digit, rounded.
            maxWidth = Math.max(maxWidth, image.getHeight());
        }
        maxHeight = Math.round(maxWidth);
    }

    public final float measure(String text) {
        float width = 0;
        for (int i = 0, length = text.length(); i < length; i++) {
            // Text must hold only the characters 0 to 9; any other character gives an index
            // outside the array and throws.
            int digit = text.charAt(i) - '0';
            // Spacing is added after every digit, including the last: widths 10 and 12 with
            // spacing 2 measure 26.
            width += digitImages[digit].getWidth() + spacing;
        }
        return width;
    }

    public final int getHeight() {
        return maxHeight;
    }

    public final void draw(String text) {
        QuadBatch.pushMatrix();
        for (int i = 0, length = text.length(); i < length; i++) {
            int digit = text.charAt(i) - '0';
            Image image = digitImages[digit];
            image.draw();
            QuadBatch.translateX(image.getWidth() + spacing);
        }
        // Popping restores the caller's matrix, so drawing leaves the position where it was.
        QuadBatch.popMatrix();
    }

    public final void drawReversed(String text) {
        QuadBatch.pushMatrix();
        for (int i = text.length() - 1; i >= 0; i--) {
            int digit = text.charAt(i) - '0';
            Image image = digitImages[digit];
            // Moving left before each draw makes the text end at the current origin, drawn from
            // its last digit.
            QuadBatch.translateX(-image.getWidth() - spacing);
            image.draw();
        }
        QuadBatch.popMatrix();
    }
}
