/*
 * Draws a cloud-shaped speech bubble holding lines of text above a tail sprite. drawBubble works
 * out the size from the lines, draws the frame through drawFrame twice with the second pass
 * mirrored, then adds the text and finally the tail. The layout is cached per array, and the
 * QuadBatch matrix stack is left as it was found.
 */
package game;

import app.body.TileMapLoader;
import app.graphics.Color;
import app.graphics.QuadBatch;
import app.font.BitmapFont;
import app.texture.Image;
import app.texture.Texture;
import app.geometry.Mathf;

public final class SpeechBubble {

    private Image cornerTex;
    private Image fillBottomTex;
    private Image fillLeftTex;
    private Image tailTex;

    private String[] options;
    private int bubbleWidth;
    private int bubbleHeight;
    private int contentHeight;
    private BitmapFont font;

    public SpeechBubble(GameContext app, BitmapFont font) {
        TileMapLoader assets = app.getResourceManager();

        this.cornerTex = assets.loadImage("playing_overlay/cloud_corner_bottom_left.png");
        this.fillBottomTex = assets.loadImage("playing_overlay/cloud_fill_bottom.png");
        this.fillLeftTex = assets.loadImage("playing_overlay/cloud_fill_left.png");
        this.tailTex = assets.loadImage("playing_overlay/cloud_tail.png");
        this.font = font;
    }

    public final void drawBubble(float x, float baseY, float offsetX, float offsetY, String[] opts) {
        int maxWidth;
        // The layout is cached by array identity: a different array recomputes it, but changes
        // made inside the same array are not picked up.
        if (opts != this.options) {
            this.options = opts;

            int h = opts.length * this.font.getLineHeight() + 26;

            // Content height is lines times line height plus 26, and the bubble is at least 84
            // tall. Two lines of height 20 give 66, so the bubble is 84 tall and the text is later
            // shifted by round(18 * 0.5) = 9.
            int w = Math.max(84, h);

            maxWidth = 100;

            String s;
            for (int i = 0; i < opts.length; ++i) {
                s = opts[i];
                // Width is the widest line plus 48, and at least 100.
                maxWidth = Math.max(maxWidth, this.font.stringWidth(s) + 48);
            }

            this.bubbleWidth = maxWidth;
            this.bubbleHeight = w;
            this.contentHeight = h;
        }

        QuadBatch.pushMatrix();
        QuadBatch.translate(x, baseY);
        QuadBatch.translateX(50.0F);
        // Scaling happens around a point 50 units right of x, so the bubble grows from there
        // rather than from x.
        QuadBatch.scaleXY(offsetX, offsetY);
        QuadBatch.translateX(-50.0F);
        QuadBatch.pushMatrix();
        // Moves the bubble by the tail's height less 5, so the two overlap.
        QuadBatch.translateY(tailTex.getHeight() - 5.0F);
        maxWidth = Math.round((float) this.bubbleWidth * 0.5F);
        // Centres the bubble on the pivot, clamped to -90..-38: width 200 gives -50, and width 300
        // gives -100, which clamps to -90.
        int clamped = Mathf.clamp(50 - maxWidth, -90, -38);
        QuadBatch.translateX(clamped);
        QuadBatch.setColor(Color.WHITE);
        clamped = this.bubbleWidth;
        int h = this.bubbleHeight;
        QuadBatch.pushMatrix();
        QuadBatch.translate(0, 0);
        // The frame is drawn twice, the second time mirrored through the opposite corner
        this.drawFrame(clamped, h, true);
        QuadBatch.translate(clamped, h);
        QuadBatch.scaleXY(-1.0F, -1.0F);
        this.drawFrame(clamped, h, false);
        QuadBatch.popMatrix();
        QuadBatch.setColor(Color.BLACK);
        if (this.contentHeight != this.bubbleHeight) {
            QuadBatch.translateY(Math.round((float) (this.bubbleHeight - this.contentHeight) * 0.5F));
        }

        // Lines are drawn from last to first, stepping one line height along y each time.
        for (int i = opts.length - 1; i >= 0; --i) {
            String s = opts[i];
            this.font.draw(s, maxWidth, 13, 33);
            QuadBatch.translateY(this.font.getLineHeight());
        }

        QuadBatch.popMatrix();
        QuadBatch.setColor(Color.WHITE);
        this.tailTex.draw();
        QuadBatch.popMatrix();
    }

    /**
     * Draws one corner and its mirror at cornerLeftX, the edge between them and the left edge. The
     * fills stretch a single middle texel row or column of their textures and overlap the corners
     * by one unit.
     */
    private void drawFrame(int cornerLeftX, int cornerBottomY, boolean drawCenter) {
        Image img;
        float[] texCoords;
        Texture texture;

        img = this.cornerTex;

        QuadBatch.pushMatrix();
        img.draw();
        QuadBatch.translateX(cornerLeftX);
        QuadBatch.scaleX(-1.0F);
        img.draw();
        QuadBatch.popMatrix();

        img = this.fillBottomTex;
        texture = img.getTextures()[0];
        texCoords = img.getTexCoords();
        float midX = 0.5F * (texCoords[0] + texCoords[2]);
        float minY = texCoords[1];
        float maxY = texCoords[3];

        QuadBatch.bindTexture(texture);
        QuadBatch.drawQuad(this.cornerTex.getWidth() - 1.0F, 0.0F, cornerLeftX - this.cornerTex.getWidth() + 1.0F, this.cornerTex.getHeight(), midX, minY, midX, maxY);

        img = this.fillLeftTex;
        texture = img.getTextures()[0];
        texCoords = img.getTexCoords();
        float midY = 0.5F * (texCoords[1] + texCoords[3]);
        float minX = texCoords[0];
        float maxX = texCoords[2];

        QuadBatch.bindTexture(texture);
        QuadBatch.drawQuad(0.0F, this.cornerTex.getHeight() - 1.0F, this.cornerTex.getWidth(), cornerBottomY - this.cornerTex.getHeight() + 1.0F, minX, midY, maxX, midY);
        // The centre fill samples one texel of the left-fill texture, which is still bound. Only
        // the first pass draws it, because the mirrored pass would cover the same area.
        if (drawCenter) {
            midX = (minX + maxX) * 0.5F;
            QuadBatch.drawQuad(this.cornerTex.getWidth() - 1.0F, this.cornerTex.getHeight() - 1.0F, cornerLeftX - this.cornerTex.getWidth() + 1.0F, cornerBottomY - this.cornerTex.getHeight() + 1.0F, midX, midY, midX, midY);
        }

    }
}
