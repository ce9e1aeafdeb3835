/*
 * Modal dialog drawn centred in the given bounds, with a title image, two text lines, a yes button
 * and an optional no button. The first show loads the image, creates the buttons, adds them to the
 * spatial world and binds that world to the touch selector. Showing disables every other node and
 * enables the dialog's own buttons, and hiding reverses this. Each tick, advance steps two ease
 * curves and a counter. drawOverlay must run before drawDialog, because drawDialog pops the colour
 * that drawOverlay pushes.
 */
package game;

import app.body.SpatialWorld;
import app.font.BitmapFont;
import app.font.config.FontPresets;
import app.geometry.FloatBounds;
import app.geometry.Mathf;
import app.graphics.Color;
import app.graphics.QuadBatch;
import app.texture.Image;
import java.util.List;

public class Dialog {

    private static final float CHECK_WIDTH=6.0f;

    /**
     * Turns animTime ticks into a 0 to 1 fraction, so the backdrop dimming completes after 6
     * advance calls.
     */
    private static final float CHECK_SCALE=1.0f/CHECK_WIDTH;

    private String text;

    private String subtext;

    private int textX;

    private FloatBounds bounds;

    private boolean shown;

    private Image layout;

    private MenuButton yesButton;

    private MenuButton noButton;

    private int buttonHalfWidth;

    private int buttonY;

    private int animTime;

    private EaseCurve slideIn;

    private EaseCurve fadeIn;

    private GameContext game;

    private String title;

    private SpatialWorld batch;

    private TouchSelector stage;

    private boolean showNo;

    private BitmapFont font;

    public Dialog(GameContext game, String title, SpatialWorld batch, TouchSelector touchSelector, boolean showNoButton) {
        // These curves scale the dialog horizontally and vertically. Both restart from 0 to 1
        // whenever visibility changes.
        this.slideIn=new EaseCurve(6.0f, 25.199999f, 2);
        this.fadeIn=new EaseCurve(6.0f, 18.0f, 2);
        this.game=game;
        this.title=title;
        this.batch=batch;
        this.stage=touchSelector;
        this.showNo=showNoButton;
        this.font=game.getResourceManager().loadFont(FontPresets.ARIAL_32);
    }

    public final void setTexts(String text, String subtext) {
        this.text=text;
        this.subtext=subtext;
        // Centres the wider of the two lines in a 512-wide area whose origin is its middle. For
        // example, a widest line of 200 gives round(156) - 256 = -100.
        this.textX=(Math.round((512-Math.max(this.font.stringWidth(text), this.font.stringWidth(subtext)))*0.5f)-256);
    }

    public final void setBounds(FloatBounds bounds) {
        this.bounds=bounds;
        // Buttons are added again only if they exist, which is only after the dialog has been
        // shown at least once.
        if(this.yesButton!=null) {
            this.batch.addEntity(this.yesButton);
            if (this.showNo) {
                this.batch.addEntity(this.noButton);
            }
        }
    }

    public final void setShown(boolean isVisible) {
        if (isVisible != this.shown) {
            // Assets and buttons are created on the first show only. Later shows reuse them and do
            // not bind the touch selector again.
            if (isVisible && this.layout==null) {
                this.layout=this.game.getResourceManager().loadImage(this.title);
                this.yesButton=new DialogYesButton(this, this.game, this.game.getResourceManager().getObject("dialog/dialog_yes.poly"));
                if (this.showNo) {
                    this.noButton=new DialogNoButton(this, this.game, this.game.getResourceManager().getObject("dialog/dialog_no.poly"));
                }
                // Buttons sit a quarter of the image width to either side of centre and half its
                // height off the centre in y. For example, halfWidth 200 and halfHeight 100 give
                // offsets of 100 and -100.
                this.buttonHalfWidth=Math.round(this.layout.halfWidth*0.5f);
                this.buttonY=Math.round(this.layout.halfHeight);
                this.batch.addEntity(this.yesButton);
                if (this.showNo) {
                    this.batch.addEntity(this.noButton);
                }
                this.stage.bindScene(this.batch);
            }
            // Any change of visibility, including hiding, restarts the counter and both curves.
            this.animTime=0;
            this.slideIn.reset(0.0f, 1.0f);
            this.fadeIn.reset(0.0f, 1.0f);
            this.shown=isVisible;
            // Every node of the touch selector is treated as a MenuButton. While shown, all nodes
            // except the dialog's own buttons are disabled.
            for (MenuButton menuButton : (List<MenuButton>) this.stage.getNodes()) {
                menuButton.setDisabled(menuButton != this.yesButton && menuButton != this.noButton ? isVisible : !isVisible);
            }
        }
    }

    public final void advance() {
        this.slideIn.advance();
        this.fadeIn.advance();
        ++this.animTime;
    }

    public float getHeight() {
        return 0.25f;
    }

    public final void drawOverlay(float delta) {
        if(this.shown) {
            // The clamped fraction grows from 0 at animTime 0 to 1 at 6 ticks; animTime 3 with
            // delta 0 gives 0.5. Mathf.lerp combines it with 1 and getHeight() to give the grey
            // level pushed for the backdrop.
            float v = Mathf.lerp(Mathf.clamp((this.animTime + delta) * CHECK_SCALE, 0.0f, 1.0f), 1.0f, this.getHeight());
            QuadBatch.pushColor(v, v, v);
        }
        if(this.yesButton!=null) {
            // Buttons are parked far outside the visible area here. They keep that position unless
            // drawDialog runs while the dialog is shown.
            this.yesButton.setPosition(-99999.0f, -99999.0f);
            if (this.showNo) {
                this.noButton.setPosition(-99999.0f, -99999.0f);
            }
        }
    }

    public int getCenterY() {
        return Math.round(0.5f*(this.bounds.minY+this.bounds.maxY));
    }

    public final void drawDialog(float delta) {
        if (this.shown) {
            QuadBatch.setColor(Color.WHITE);
            // Pops the dim colour pushed in drawOverlay, so the dialog itself is drawn without it.
            QuadBatch.popColor();
            int centerX=Math.round(0.5f*(this.bounds.minX+this.bounds.maxX));
            int centerY=this.getCenterY();
            QuadBatch.pushMatrix();
            QuadBatch.translate((float)centerX, (float)centerY);
            // Scales x by slideIn and y by fadeIn, each sampled with the frame delta.
            QuadBatch.scaleXY(this.slideIn.sample(delta), this.fadeIn.sample(delta));
            this.layout.drawAligned(0, 0, 3);
            this.drawText();
            if (this.showNo) {
                // Positions here are relative to the translated origin, for drawing only.
                this.yesButton.setPosition(-this.buttonHalfWidth, -this.buttonY);
                this.noButton.setPosition(this.buttonHalfWidth, -this.buttonY);
                this.yesButton.draw(delta);
                this.noButton.draw(delta);
            } else {
                // Without a no button, the yes button sits to the right of centre.
                this.yesButton.setPosition(this.buttonHalfWidth, -this.buttonY);
                this.yesButton.draw(delta);
            }
            // Extras are drawn inside the dialog's transform, after the buttons.
            this.drawExtras(delta);
            QuadBatch.popMatrix();
            if (this.showNo) {
                // After popMatrix, the stored positions are changed to absolute screen coordinates
                // that match where the buttons were drawn.
                this.yesButton.setPosition(centerX-this.buttonHalfWidth, centerY-this.buttonY);
                this.noButton.setPosition(centerX+this.buttonHalfWidth, centerY-this.buttonY);
            } else {
                this.yesButton.setPosition(centerX+this.buttonHalfWidth, centerY-this.buttonY);
            }
        }
    }

    public void drawText() {
        if (this.text != null) {
            this.font.draw(this.text, this.textX, 20, 36);
        }
        if (this.subtext != null) {
            this.font.draw(this.subtext, this.textX, 10, 20);
        }
    }

    public void drawExtras(float f) {
    }

    public final boolean isShown() {
        return this.shown;
    }

    /**
     * By default both answers only hide the dialog. Subclasses can override them.
     */
    public void onYes() {
        this.setShown(false);
    }

    public void onNo() {
        this.setShown(false);
    }

}
