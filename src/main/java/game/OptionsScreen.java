/*
 * Options scene with two slider panels and a back button, all placed in a SpatialWorld that is 800
 * by 480. Presses, drags and releases go through a TouchSelector. While the pointer stays on the
 * panel it pressed, its x position becomes a slider value from 0 to 1. Releasing on the first
 * panel commits the value as sound volume, and releasing on the second commits it as music volume;
 * during a music drag, draw also pushes the value to the effects player at a throttled rate.
 * update draws the centred background, then the world, and lays the scene out again whenever the
 * clip bounds object changes.
 */
package game;

import app.body.SpatialWorld;
import app.body.TileMapLoader;
import app.graphics.Color;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.texture.Image;
import app.util.AppClock;
import app.geometry.Bounds;
import app.geometry.FloatBounds;
import app.geometry.Mathf;

public final class OptionsScreen extends Scene {

    /**
     * Reached for resources in the constructor and for volumes and the effects player on input.
     */
    private GameContext app;
    private SpatialWorld world;
    private Image background;
    private MenuButton backButton;

    /**
     * Tracks which button was pressed and which is under the pointer. It is reset on hide and
     * bound to the world again on every layout.
     */
    TouchSelector menu;
    /**
     * Both curves are sampled in update as VaultItemButton's shared offset, advanced in draw, and
     * reset with 0 and 1 when the scene hides.
     */
    EaseCurve pulseX;
    EaseCurve pulseY;
    /**
     * The clip bounds object that the current layout was built for; update compares it by
     * reference.
     */
    private FloatBounds bounds;

    MenuButton optionsPanel;
    MenuButton backPanel;

    float sliderValue;
    public GameState returnState;

    /**
     * Clock time of the last live music update. It starts at construction, so the first live
     * update can come no sooner than 250 units later.
     */
    private double lastPlayedAt;

    /**
     * Set when sliderValue changes. It is cleared when draw applies the value or when a release on
     * the music panel commits it.
     */
    private boolean dirty;

    public OptionsScreen(GameContext app) {
        // -999 marks "no slider value". draw and setSliderValue compare against it.
        this.sliderValue = -999.0F;
        this.menu = new TouchSelector();
        this.pulseX = new EaseCurve(6.0F, 25.199999F, 2);
        this.pulseY = new EaseCurve(6.0F, 18.0F, 2);
        this.lastPlayedAt = AppClock.now();
        this.app = app;
        // Both panels and the back button live in this world, which renders them and which the
        // selector hit-tests.
        this.world = new SpatialWorld(800, 480);
        TileMapLoader resources = app.getResourceManager();

        this.background = resources.loadImage("select_stage/background_jpeg.png");

        this.backButton = new BackButton(this, app, resources.getObject("vault/back.poly"));

        // Both panels share one background poly and differ only in their class and in which volume
        // a release commits.
        this.optionsPanel = new SoundToggleButton(this, app, resources.getObject("option/option_background.poly"), app);
        this.backPanel = new MusicToggleButton(this, app, resources.getObject("option/option_background.poly"), app);

    }

    @Override
    public final void onHide() {
        super.onHide();
        this.menu.reset();
        this.pulseX.reset(0.0F, 1.0F);
        this.pulseY.reset(0.0F, 1.0F);
    }

    @Override
    public final void update(float delta) {
        // Both curves are sampled with this frame's delta before anything is drawn.
        VaultItemButton.setOffset(this.pulseX.sample(delta), this.pulseY.sample(delta));
        // Compared by reference. bounds starts null, so the first update always lays out.
        if (Letterbox.getClipBounds() != this.bounds) {
            this.layoutMenu();
        }

        // The background is drawn opaque, and blending is turned back on before the world renders
        // over it.
        QuadBatch.disableBlending();
        // Centres the background in the clip bounds.
        int bgX = Math.round(TitleMenuScreen.centerX(this.bounds) - (float)this.background.halfWidth);
        int bgY = Math.round(TitleMenuScreen.centerY(bounds, background) - (float)this.background.halfHeight);
        QuadBatch.setColor(Color.WHITE);
        QuadBatch.pushMatrix();
        QuadBatch.translate(bgX, bgY);
        this.background.draw();
        QuadBatch.popMatrix();
        QuadBatch.enableBlending();

        // The world renders after the background, so the panels and the back button appear on top.
        this.world.render(delta);
    }

    /**
     * Rebuilds the scene for the current clip bounds. Does nothing if Letterbox returns null.
     */
    public final void layoutMenu() {
        this.bounds = Letterbox.getClipBounds();
        if (this.bounds != null) {
            // Clearing first keeps repeated layouts from adding the three entities twice.
            this.world.clearAll();
            this.world.setBounds(new Bounds(this.bounds));
            // This is the centre of the clip bounds; for example, minX 0 and width 800 give
            // targetX 400.
            float targetX = this.bounds.minX + this.bounds.width * 0.5F;
            float targetY = this.bounds.minY + this.bounds.height * 0.5F;

            // Sound and music panels sit 70 units on either side of the centre, and the back
            // button sits at the left edge.
            optionsPanel.setPosition(Math.round(targetX), Math.round(targetY) + 70);
            this.world.addEntity(optionsPanel);
            backPanel.setPosition(Math.round(targetX), Math.round(targetY) - 70);
            this.world.addEntity(backPanel);
            backButton.setPosition(Math.round(this.bounds.minX), Math.round(this.bounds.minY + 20.0F));
            this.world.addEntity(backButton);
            // Rebinds the selector so touches hit the new positions.
            this.menu.bindScene(this.world);
        }
    }

    @Override
    public final void draw() {
        // Steps the world and advances both curves once per draw, separately from the sampling
        // done in update.
        this.world.step();
        this.pulseX.advance();
        this.pulseY.advance();

        // Throttled while the slider is being dragged
        if (!LibraryWrapper.isReady() && this.dirty && this.menu.getPressed() == this.backPanel && this.sliderValue != -999.0F) {
            // Music is applied live while the music slider is dragged, at most once per 250 ms and
            // only when the value has changed.
            double currentTime = AppClock.now();
            // Example: with lastPlayedAt at 1000, a draw at 1200 skips and a draw at 1300 applies
            // the value.
            if (currentTime - this.lastPlayedAt > 250.0D) {
                this.lastPlayedAt = currentTime;
                this.dirty = false;
                // A value of 0 also turns music off.
                this.app.getEffects().setMusicOn(this.sliderValue != 0.0F);
                this.app.getEffects().setBaseVolume(this.sliderValue);
            }

        }
    }

    /**
     * Marks dirty only on a real change, so draw does not resend the same value.
     */
    private void setSliderValue(float value) {
        if (this.sliderValue != value) {
            this.sliderValue = value;
            this.dirty = true;
        }

    }

    @Override
    public final void onPress(int x, int y, int button, int pointer) {
        // Cleared first so a press off a slider leaves no value; updateSlider then sets one if the
        // press is on a slider.
        this.setSliderValue(-999.0F);
        this.menu.press(x, y);
        this.updateSlider(x);
    }

    @Override
    public final void onRelease(int x, int y, int button, int pointer) {
        // The value is committed before menu.release clears the pressed button.
        MenuButton pressed = this.menu.getPressed();
        if (pressed == this.optionsPanel) {
            this.app.setSoundVolume(this.sliderValue);
            this.app.getEffects().playSoundAlias("ui_menu_select.wav");
        } else if (pressed == this.backPanel) {
            this.app.setMusicVolume(this.sliderValue);
            // The release commits the music volume, so no throttled update is still due.
            this.dirty = false;
            this.app.getEffects().playSoundAlias("ui_menu_select.wav");
        }

        this.menu.release(x, y);
        // Clearing after release means draw sees no value until the next press sets one.
        this.setSliderValue(-999.0F);
    }

    @Override
    public final void onMove(int x, int y, int pointer) {
        // drag updates the selected button first, so updateSlider compares pressed and selected at
        // the new position.
        this.menu.drag(x, y);
        this.updateSlider(x);
    }

    /**
     * Only acts while the pointer is over the same slider panel it pressed.
     */
    private void updateSlider(int x) {
        MenuButton pressed = this.menu.getPressed();
        MenuButton selected = this.menu.getSelected();
        // Dragging off the pressed panel sets nothing, so the last value stays until release.
        if (pressed == selected && (selected == this.optionsPanel || selected == this.backPanel)) {
            float width = 268.0F;
            float offset = -68.0F;
            // x is taken relative to the panel's position, so the mapping is the same wherever the
            // layout puts the panel.
            float relX = x - selected.getPosition().x;
            // (relX + 68) / 268, clamped to 0..1: relX 66 gives 0.5, and relX -68 or less gives 0.
            float sliderValue = Mathf.clamp((relX - offset) / width, 0.0F, 1.0F);
            // Values within 0.01 of an end snap to it, so exact 0 and 1 are reachable.
            this.setSliderValue(sliderValue < 0.01F ? 0.0F : (sliderValue > 0.99F ? 1.0F : sliderValue));
        }
    }
}
