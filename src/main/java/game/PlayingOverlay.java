/*
 * Pause overlay shown over the playing screen. It slides a pause frame in from the left over 6
 * frames while the game behind it dims to half brightness. The frame holds restart, stage list and
 * resume buttons and sound and music toggles, and touches go to them through a TouchSelector bound
 * to a SpatialWorld. Each time the overlay is hidden, an equipment pack may be rolled. When one
 * is, a box appears after 6 frames, and from frame 12 a speech bubble plays its lines for 30
 * frames per line plus 60. The timers only run after update has been called at least once.
 */
package game;

import app.body.SpatialWorld;
import app.body.TileMapLoader;
import app.body.poly.TexturedPoly;
import app.font.BitmapFont;
import app.font.config.FontPresets;
import app.geometry.Bounds;
import app.geometry.FloatBounds;
import app.geometry.Mathf;
import app.graphics.Color;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.texture.Image;
import app.util.ArrayUtils;

public final class PlayingOverlay extends Scene {
    /**
     * 6 frames for the slide-in; frameScale turns a frame count into a 0 to 1 fraction.
     */
    private static final int maxFrames = Math.round(6.0F);
    private static final float frameScale = 1.0F / maxFrames;
    /**
     * Timer frame at which the bubble fades out: revealStart + round((2 + lines) * 30); for
     * example, 3 lines gives 12 + 150 = 162.
     */
    private int endTime;
    FloatBounds stage;
    /**
     * Baseline for the level name, 25 units below the top of the clip bounds.
     */
    private int labelY;
    /**
     * Frames into the slide-in, capped at maxFrames by draw.
     */
    private float elapsed;
    /**
     * Frames since the overlay first updated; compared exactly with menuDelay, revealStart and
     * endTime, which works because it only grows in steps of 1.
     */
    private float timer;
    /**
     * Counts update calls; draw starts elapsed and timer only once this is above 0.
     */
    private int tickCount;
    float progress;
    private String[] lines;
    private TouchSelector touchInput = new TouchSelector();
    private EaseCurve fadeIn = new EaseCurve(6.0F, 25.199999F, 2);
    private EaseCurve fadeOut = new EaseCurve(6.0F, 18.0F, 2);
    private int menuDelay;
    private int revealStart;
    private EaseCurve titleFadeIn;
    private EaseCurve titleFadeOut;
    private EaseCurve dialogFadeIn;
    private EaseCurve dialogFadeOut;
    private Animation listener;
    private GameContext game;
    private SpatialWorld scene;
    private Image pauseFrame;
    private BitmapFont font;
    private MenuButton restartButton;
    private MenuButton stageListButton;
    private MenuButton resumeButton;
    private MenuButton soundOnButton;
    private MenuButton soundOffButton;
    private MenuButton musicOnButton;
    private MenuButton musicOffButton;
    private PurchaseButton pauseBox;
    private SpeechBubble textBlock;

    public PlayingOverlay(GameContext gameScreen) {
        this.titleFadeIn = new EaseCurve(6.0F, 25.199999F, 2);
        this.titleFadeOut = new EaseCurve(6.0F, 18.0F, 2);
        this.dialogFadeIn = new EaseCurve(6.0F, 25.199999F, 2);
        this.dialogFadeOut = new EaseCurve(6.0F, 18.0F, 2);
        // Box appears at timer 6 and the bubble starts at timer 12.
        this.menuDelay = maxFrames;
        this.revealStart = (maxFrames + Math.round(6.0F));
        this.listener = new CountdownTask(this);
        this.game = gameScreen;

        this.scene = new SpatialWorld(800, 480);

        TileMapLoader assets = gameScreen.getResourceManager();

        pauseFrame = assets.loadImage("playing_overlay/pause_frame.png");
        font = assets.loadFont(FontPresets.BLAMBOT_65);

        TexturedPoly buttonPoly = assets.getObject("playing_overlay/button.poly");

        restartButton = new PauseRestartButton(this, gameScreen, buttonPoly, assets.loadImage("playing_overlay/restart.png"), fadeIn, fadeOut, gameScreen);

        stageListButton = new PauseStageListButton(this, gameScreen, buttonPoly, assets.loadImage("playing_overlay/stage_list.png"), fadeIn, fadeOut, gameScreen);

        resumeButton = new PauseResumeButton(this, gameScreen, buttonPoly, assets.loadImage("playing_overlay/resume.png"), fadeIn, fadeOut, gameScreen);

        buttonPoly = assets.getObject("playing_overlay/button_small.poly");

        soundOnButton = new SoundOnButton(this, gameScreen, buttonPoly, assets.loadImage("playing_overlay/sound_on_small.png"), fadeIn, fadeOut, gameScreen);

        soundOffButton = new SoundOffButton(this, gameScreen, buttonPoly, assets.loadImage("playing_overlay/sound_off_small.png"), fadeIn, fadeOut, gameScreen);

        musicOnButton = new MusicOnButton(this, gameScreen, buttonPoly, assets.loadImage("playing_overlay/music_on_small.png"), fadeIn, fadeOut, gameScreen);

        musicOffButton = new MusicOffButton(this, gameScreen, buttonPoly, assets.loadImage("playing_overlay/music_off_small.png"), fadeIn, fadeOut, gameScreen);

        pauseBox = new PurchaseButton(gameScreen, "pause", titleFadeIn, titleFadeOut);

        textBlock = new SpeechBubble(gameScreen, assets.loadFont(FontPresets.BLAMBOT_30));
    }

    /**
     * The local soundOff actually holds the sound setting, and musicOff the music one. In each pair
     * exactly one button is enabled, and the "on" button is the enabled one when the setting is
     * on.
     */
    final void syncSoundButtons() {
        boolean soundOff = game.getOptionsStore().getOptions().getMusicEnabled();
        soundOffButton.setEnabled(!soundOff);
        soundOnButton.setEnabled(soundOff);
        boolean musicOff = game.getOptionsStore().getOptions().getSoundEnabled();
        musicOffButton.setEnabled(!musicOff);
        musicOnButton.setEnabled(musicOff);
    }

    public final void layout() {
        // Relayout runs whenever Letterbox returns a different bounds object, and does nothing
        // while it is null.
        stage = Letterbox.getClipBounds();
        if (stage != null) {
            // The world is emptied before the same buttons are added again, so repeated layouts do
            // not add duplicates.
            scene.clearAll();
            scene.setBounds(new Bounds(stage));
            float m13x = Math.round(stage.minX + 115.0F);
            // Despite its name, this is the vertical midpoint of the clip bounds; restart sits 70
            // above it, stage list 70 below it, and resume 115 to the right.
            float centerX = Math.round(0.5F * (stage.minY + stage.maxY));
            labelY = Math.round(stage.maxY - 25.0F);
            int menuY = Math.round(stage.minY + 56.0F);
            restartButton.setPosition(m13x, centerX + 70.0F);
            stageListButton.setPosition(m13x, centerX - 70.0F);
            resumeButton.setPosition(m13x + Math.round(115.0F), centerX);

            musicOnButton.setPosition(m13x + 49.0F, menuY);
            // Each on/off pair shares one position; syncSoundButtons enables only one button of
            // each pair.
            musicOffButton.setPosition(musicOnButton.getPosition().x, musicOnButton.getPosition().y);
            soundOnButton.setPosition(m13x - 49.0F, menuY);
            soundOffButton.setPosition(soundOnButton.getPosition().x, soundOnButton.getPosition().y);

            scene.addEntity(restartButton);
            scene.addEntity(stageListButton);
            scene.addEntity(resumeButton);
            scene.addEntity(musicOffButton);
            scene.addEntity(musicOnButton);
            scene.addEntity(soundOffButton);
            scene.addEntity(soundOnButton);

            scene.addEntity(pauseBox);

            syncSoundButtons();

            touchInput.bindScene(scene);
        }
    }

    @Override
    public final void onHide() {
        super.onHide();
        touchInput.reset();
        // Hiding resets the slide-in and reveal timers, so the next showing starts again from
        // frame 0.
        tickCount = 0;
        elapsed = 0.0F;
        timer = 0.0F;
        game.getScreenManager().removeOverlay(listener);
        fadeIn.reset(0.0F, 1.0F);
        fadeOut.reset(0.0F, 1.0F);

        // The title and dialog curves are reset to 0, so the box and bubble stay hidden until draw
        // starts them.
        titleFadeIn.reset(0.0F, 0.0F);
        titleFadeOut.reset(0.0F, 0.0F);
        dialogFadeIn.reset(0.0F, 0.0F);
        dialogFadeOut.reset(0.0F, 0.0F);

        pauseBox.setVisible(true);
        pauseBox.setEnabled(false);

        // rollEquipment may return null, and then no box or bubble is shown and lines keeps its
        // earlier value.
        HeroPack pack = game.getEquipment().rollEquipment();

        pauseBox.setItem(pack);
        if (pack != null) {
            lines = game.getEquipment().getPresets(pack);

            // The box amount is the index of the pack's bubble lines within the presets.
            pauseBox.setAmount(ArrayUtils.indexOf(lines, pack.bubbleLines));
            endTime = (revealStart + Math.round((2.0F + lines.length) * 30.0F));
        }
    }

    @Override
    public final void onShow() {
        // With elapsed reset by onHide, progress becomes 1; the most it can be is 1 + 6.
        progress = 1.0F + Math.min(maxFrames, elapsed);

        game.getScreenManager().addOverlay(listener);
        // Each curve is held at its current value with both ends equal, so it does not move while
        // shown.
        fadeIn.reset(fadeIn.sample(0.0F), fadeIn.sample(0.0F));
        fadeOut.reset(fadeOut.sample(0.0F), fadeOut.sample(0.0F));

        pauseBox.setEnabled(false);
    }

    @Override
    public final void draw() {
        scene.step();
        // Counting waits for the first update so that the slide-in starts on a frame that is
        // actually drawn.
        if ((tickCount > 0) && (elapsed < maxFrames)) {
            elapsed += 1.0F;
        }
        fadeIn.advance();
        fadeOut.advance();
        if (tickCount > 0) {
            timer += 1.0F;
        }
        if ((timer >= menuDelay) && (pauseBox.getItem() != null)) {
            // At exactly timer 6, the title curves start from 0 and the box is switched to hidden
            // but enabled, with a sound; after that the curves advance each frame.
            if (timer == menuDelay) {
                titleFadeIn.reset(0.0F, 1.0F);
                titleFadeOut.reset(0.0F, 1.0F);

                pauseBox.setVisible(false);
                pauseBox.setEnabled(true);
                game.getEffects().playSoundAlias("ui_button_appear.wav");
            } else {
                titleFadeIn.advance();
                titleFadeOut.advance();
            }
        }
        if ((timer >= revealStart) && (pauseBox.getItem() != null)) {
            if (timer == revealStart) {
                dialogFadeIn.reset(0.0F, 1.0F);
                dialogFadeOut.reset(0.0F, 1.0F);
                game.getEffects().playSoundAlias(pauseBox.getItem().sound);
            } else if (timer == endTime) {
                dialogFadeIn.reset(1.0F, 0.0F);
                dialogFadeOut.reset(1.0F, 0.0F);
                dialogFadeIn.scaleVelocity(0.0F);
                dialogFadeOut.scaleVelocity(0.0F);
                game.getEffects().playSoundAlias("ui_button_appear.wav");
            } else {
                dialogFadeIn.advance();
                dialogFadeOut.advance();
            }
        }
        // The box effect is on strictly between revealStart and endTime.
        boolean effectActive = (revealStart < timer) && (timer < endTime);
        pauseBox.setEffectActive(effectActive);
    }

    @Override
    public final void reset() {
        super.reset();
        game.getLevel().reset();
        if (pauseBox.getItem() != null) {
            pauseBox.drawHighlighted(0.0F);
            textBlock.drawBubble(0.0F, 0.0F, 1.0F, 1.0F, HeroPack.ZAPPY.bubbleLines[0]);
        }
    }

    @Override
    public final void update(float delta) {
        // A reference comparison, so any new bounds object from Letterbox causes a relayout.
        if (Letterbox.getClipBounds() != stage) {
            layout();
        }
        if (stage == null) {
            return;
        }
        float frameTime = elapsed + delta;
        // Brightness goes from 1 down to 0.5 as the slide-in goes from 0 to 1.
        float alpha = Mathf.lerp(Mathf.clamp(frameScale * frameTime, 0.0F, 1.0F), 1.0F, 0.5F);

        // the screen below is drawn dimmed while the overlay fades in
        QuadBatch.pushColor(alpha, alpha, alpha);
        // The playing screen is drawn with delta 0 so that it does not interpolate while paused.
        game.getScreenManager().getPlayingScreen().update(0.0F);
        QuadBatch.popColor();
        drawFrame(frameTime, delta);
        if (pauseBox.getItem() != null) {
            float textX = pauseBox.getPosition().x - 95.0F;
            float textY = 53.0F + pauseBox.getPosition().y;
            float bubbleInAlpha = dialogFadeIn.sample(delta);
            float bubbleOutAlpha = dialogFadeOut.sample(delta);

            textBlock.drawBubble(textX, textY, bubbleInAlpha, bubbleOutAlpha, lines);
        }
        // Counted after drawing, so the first update draws with elapsed and timer still 0.
        tickCount += 1;
    }

    final void drawFrame(float frameTime, float delta) {
        QuadBatch.pushMatrix();
        // Alpha falls from 1 to 0 over the slide-in; translation goes from -310 to 0.
        float alpha = 1.0F - Mathf.clamp(frameScale * frameTime, 0.0F, 1.0F);

        float translation = 0.0F - 310.0F * alpha;
        // Frame x takes away the slide offset, so once QuadBatch.translateX is applied the box
        // keeps a fixed screen x while the frame moves in.
        int frameX = Math.round(-translation + 0.5F * (stage.minX + 230.0F + stage.maxX));
        int frameY = Math.round(0.5F * (stage.minY + stage.maxY));
        if (game.isReady()) {
            // When the game reports ready, the box is placed 70 units lower.
            frameY -= 70;
        }
        pauseBox.setPosition(frameX, frameY);

        QuadBatch.translateX(translation);
        QuadBatch.setColor(Color.WHITE);
        pauseFrame.drawAligned(Math.round(stage.minX), Math.round(stage.minY), 36);

        scene.render(delta);
        int levelNameX = Math.round(stage.minX + 115.0F);

        QuadBatch.setColor(Color.WHITE);
        font.draw(game.getLevel().getStage().getId(), levelNameX, labelY, 1 | 0x10);

        QuadBatch.popMatrix();
    }

    @Override
    public final boolean isBlocking() {
        // Blocks the screens below it.
        return true;
    }

    @Override
    public final void onPress(int x, int y, int pointer, int button) {
        // Touches go to the selector only; pointer and button are dropped.
        touchInput.press(x, y);
    }

    @Override
    public final void onRelease(int x, int y, int pointer, int button) {
        touchInput.release(x, y);
    }

    @Override
    public final void onMove(int x, int y, int pointer) {
        touchInput.drag(x, y);
    }
}
