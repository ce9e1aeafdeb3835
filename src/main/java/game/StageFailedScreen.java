/*
 * Runs the stage-failed overlay over the playing screen: a spotlight on the current threat spell,
 * a frame that swings in about a pivot below the clip bounds, the enemy count, the stored best
 * score with stars, two buttons, a purchase banner and an encouragement bubble. onHide resets
 * counters and curves, sets the banner item, picks a message and calls layoutStage, which
 * positions everything from the letterbox clip bounds. draw is the per-tick step: after update has
 * rendered once, it enables the buttons at tick 33, opens the bubble at 63 and closes it at
 * flourishTick.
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
import app.geometry.RandomPicker;
import app.geometry.Vector;
import app.graphics.Color;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.texture.Image;
import app.util.ArrayUtils;
import app.util.ObjectUtils;
import java.util.Arrays;

public final class StageFailedScreen extends Scene {

    /**
     * Stored progress score as text, compared with "0" in update.
     */
    private String bestScore;
    /**
     * Rating for the stored score, not for the failed attempt.
     */
    private StarRating starRating;

    /**
     * The percentage of a partially-earned star to display.
     */
    private float starFraction;

    /**
     * Displays how many enemies remained.
     */
    private String enemyCountText;

    /**
     * Displays "Remain" or "Remains" as appropriate.
     */
    private String remainText;

    /**
     * The spell cast on the field that we'll display.
     */
    private Spell spell;

    /**
     * Scale factor for displayed spell icon.
     */
    private float spellScale;

    /**
     * Fades in a dim overlay on the rest of the screen while we're showing the box.
     */
    private boolean dimmed;

    /**
     * The game screen Rectangle we're being viewed inside.  We cache this to detect when the
     * screen size gets changed (which triggers a relayout operation.)
     */
    private FloatBounds currentStage;

    /**
     * The display coordinates of the center of the screen overlay.
     */
    private int centerX;

    private int centerY;

    /**
     * Text for failed-to-beat stage display.
     */
    private String[] encouragement;
    /**
     * Holds the buttons and the banner. It is cleared and refilled on every layout.
     */
    private final SpatialWorld canvas;

    /**
     * All animation is synced off of this.  Number of frames since the scene became visible.
     */
    private int animTick;

    /**
     * Number of ticks since the scene was started, used for fading in.
     */
    private int elapsedFrames;

    /**
     * Number of frames drawn since the scene was reset.
     */
    private int frameCount;

    /**
     * Track the current play.
     */
    private GroupIndex currentEntry;
    /**
     * Header text: the stage id, a space, then Invader! when a threat spell exists, or No Spells!
     * otherwise.
     */
    private String label;
    /**
     * Reset in onHide and rebound to the canvas on each layout. Press, release and drag are
     * forwarded to it.
     */
    private final TouchSelector touchHandler = new TouchSelector();

    /**
     * The frame at which the encouragement bubble starts closing.
     */
    private int flourishTick = STAR_APPEAR_TICK + Math.round(120.0f);

    private GameContext game;
    private Image frameSprite;
    private Image starFullSprite;
    private Image starEmptySprite;
    private Image starPartialSprite;
    private Image spotlightSprite;

    /**
     * Both buttons and the banner share buttonAnim and buttonFadeAnim, so they animate together.
     */
    private MenuButton restartButton;
    private MenuButton stageListButton;
    private PurchaseButton failedBanner;
    /**
     * Draws the encouragement lines near the banner with the BLAMBOT_30 font.
     */
    private SpeechBubble speechBubble;

    /**
     * round(112 / 18) = round(6.22) = 6, so FADE_RATE is 1/6 and the fade in update completes
     * after six ticks.
     */
    private static final int SLIDE_INSET = Math.round(112.0f / 18.0f);
    private static final float FADE_RATE = 1.0f / SLIDE_INSET;
    /**
     * round(154 / 17) = round(9.06) = 9. With SLIDE_INSET this gives BUTTON_APPEAR_TICK round(6 +
     * 9 + 18) = 33 and STAR_APPEAR_TICK 33 + round(420 / 14) = 63.
     */
    private static final int BOUNCE_GAP = Math.round(154.0f / 17.0f) * 1;
    /**
     * Drives the frame's swing. onHide resets it from 0 toward 1, and draw advances it every tick.
     */
    private final EaseCurve slideAnim = new EaseCurve(SLIDE_INSET, BOUNCE_GAP, 1);
    private final EaseCurve buttonAnim = new EaseCurve(6.0f, 25.199999f, 2);
    private final EaseCurve buttonFadeAnim = new EaseCurve(6.0f, 18.0f, 2);
    /**
     * starAnim and starFadeAnim drive the bubble's grow and fade, not the star column.
     */
    private final EaseCurve starAnim = new EaseCurve(6.0f, 25.199999f, 2);
    private final EaseCurve starFadeAnim = new EaseCurve(6.0f, 18.0f, 2);
    private final EaseCurve scoreAnim = new EaseCurve(6.0f, 25.199999f, 2);
    private final EaseCurve scoreFadeAnim = new EaseCurve(6.0f, 18.0f, 2);

    /**
     * Encouragement messages to the player.
     */
    private static final String[][] ENCOURAGEMENT_LINES =
            {{"You'll get 'em", "next time!"}, {"I know you", "can do it!"},
                    {"Never give up!"}, {"Never surrender!"},
                    {"You almost", "had it!"}};

    /**
     * The picker is built over the message arrays, and onHide casts its result back to String[].
     */
    private static final RandomPicker ENCOURAGEMENT_PICKER =
            new RandomPicker(Arrays.asList(ENCOURAGEMENT_LINES));

    /**
     * Number of animation frames that must elapse until the buttons appear after the box begins
     * appearing.
     */
    private static final int BUTTON_APPEAR_TICK = Math.round(SLIDE_INSET + BOUNCE_GAP + 18);

    /**
     * Number of animation frames that must elapse until the encouragement bubble appears after
     * the box begins appearing.
     */
    private static final int STAR_APPEAR_TICK = BUTTON_APPEAR_TICK + Math.round(7.0f * 60.0f / 14);

    @Override
    public final boolean isBlocking() {
        // Always blocking, unlike the cleared screen, whose result depends on its dialog.
        return true;
    }

    public StageFailedScreen(GameContext game) {
        this.game = game;
        this.canvas = new SpatialWorld(800, 480);

        TileMapLoader resources = game.getResourceManager();
        frameSprite = resources.loadImage("playing_overlay/stage_complete_frame.png");
        starFullSprite = resources.loadImage("playing_overlay/star_full.png");
        starEmptySprite = resources.loadImage("playing_overlay/star_empty.png");
        starPartialSprite = resources.loadImage("playing_overlay/star_partial_yellow.png");
        spotlightSprite = resources.loadImage("playing_overlay/spotlight.png");

        // Create menu buttons.
        TexturedPoly buttonBox = resources.getObject("playing_overlay/button.poly");
        restartButton = new StageRestartButton(this, game, buttonBox,
                resources.loadImage("playing_overlay/restart.png"),
                buttonAnim, buttonFadeAnim, game);
        stageListButton = new FailedStageListButton(this, game, buttonBox,
                resources.loadImage("playing_overlay/stage_list.png"),
                buttonAnim, buttonFadeAnim, game);
        // The banner is keyed "stageFailed" and shares the button curves.
        failedBanner = new PurchaseButton(game, "stageFailed",
                buttonAnim, buttonFadeAnim);
        speechBubble = new SpeechBubble(game,
                resources.loadFont(FontPresets.BLAMBOT_30));
    }

    /**
     * Dim the part of the screen visible outside this box.
     */
    public final void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    /**
     * Set up display elements based on current gamescreen dimensions.
     */
    private void layoutStage() {
        // Cached before the null check, so update keeps returning early without drawing while the
        // bounds stay null.
        currentStage = Letterbox.getClipBounds();

        if (currentStage == null) {
            return;
        }

        // Clearing first keeps repeated layouts from adding the buttons and the banner twice.
        canvas.clearAll();
        canvas.setBounds(new Bounds(currentStage));

        // Get field information from the spell that was cast (if any).
        spell = game.getLevel().getLevelState().getCurrentThreat();
        if (spell != null) {
            // The spotlight's half width is scaled to the larger of 60 and 1.25 times the spell
            // radius. For radius 40 that is max(60, 50) = 60; for radius 80 it is 100.
            spellScale = spell.getRadius() * 1.25f;
            spellScale = Math.max(60.0f, spellScale) / spotlightSprite.halfWidth;
        }

        // Set position.
        centerX = Math.round(406.0f);
        centerY = Math.round((currentStage.minY + currentStage.maxY) * 0.5f);

        // Set the position of the menu buttons and register them with the canvas
        int leftInset = Math.round(frameSprite.halfWidth) - 136;
        int topInset = Math.round(frameSprite.halfHeight) - 48;
        stageListButton.setPosition(centerX - leftInset, centerY - topInset);
        restartButton.setPosition(centerX, centerY - topInset);
        // The banner takes the right slot, 8 units further in than the matching button on the
        // cleared screen.
        failedBanner.setPosition(centerX + leftInset - 8, centerY - topInset);
        canvas.addEntity(stageListButton);
        canvas.addEntity(restartButton);
        canvas.addEntity(failedBanner);

        // Get the current play we're currently displaying.
        currentEntry = game.getLevel().getStage();
        label = currentEntry.getId() + " ";
        label += spell != null ? "Invader!" : "No Spells!";

        // Score and star info
        int deadline = game.getLevel().getLevelState().getGoalX();
        // The three level goals and the stored score feed StageManager.starStatus and
        // progressFraction.
        int lossLimit = game.getLevel().getLevelState().getGoalY();
        int heroicThreshold = game.getLevel().getLevelState().getGoalRadius();
        int score = game.getProgress().getScore(currentEntry);
        bestScore = String.valueOf(score);
        starRating = StageManager.starStatus(deadline, lossLimit, heroicThreshold, score);
        starFraction = StageManager.progressFraction(deadline, lossLimit, score);

        // # of enemies remaining at end
        int enemyCount = game.getLevel().getLevelState().getRemainingCount();
        // Exactly one enemy gives "1 Enemy" with "Remains". Any other count, including 0, takes
        // the plural forms.
        enemyCountText = enemyCount + (enemyCount == 1 ? " Enemy" : " Enemies");
        remainText = enemyCount == 1 ? "Remains" : "Remain";

        // Redisplay the layout.
        canvas.step();
        // The canvas is stepped before binding, so the selector sees the entities just added.
        touchHandler.bindScene(canvas);
    }

    @Override
    public final void onHide() {
        super.onHide();
        touchHandler.reset();
        // A frameCount of zero makes draw wait for the first render before animating.
        frameCount = 0;
        animTick = 0;
        elapsedFrames = 0;

        // Reset animation.
        slideAnim.reset(0, 1);
        // Button and bubble curves are held at zero until their ticks arrive in draw.
        buttonAnim.reset(0, 0);
        buttonFadeAnim.reset(0, 0);
        starAnim.reset(0, 0);
        starFadeAnim.reset(0, 0);
        scoreAnim.reset(0, 0);
        scoreFadeAnim.reset(0, 0);
        restartButton.setDisabled(true);
        stageListButton.setDisabled(true);

        // Keep the badge off until the buttons appear and pick a random encouragement message.
        failedBanner.setDisabled(true);
        // The banner is both disabled and not enabled until the buttons appear.
        failedBanner.setEnabled(false);
        HeroPack pack = HeroPack.ZAPPY;
        failedBanner.setItem(pack);
        if (pack != null) {
            encouragement = (String[]) ENCOURAGEMENT_PICKER.next();
            // The banner's amount is set from ArrayUtils.indexOf on the chosen lines and
            // ENCOURAGEMENT_LINES.
            failedBanner.setAmount(ArrayUtils.indexOf(encouragement, ENCOURAGEMENT_LINES));
            // The bubble closes (2 + lines) * 30 ticks after it opens. A two-line message closes
            // at 63 + 120 = 183, a one-line one at 63 + 90 = 153.
            flourishTick = STAR_APPEAR_TICK + Math.round((2.0f + encouragement.length) * 30.0f);
        }

        // Layout runs last, so the buttons and the banner are added already disabled.
        layoutStage();
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void draw() {
        // Stepped every tick, even before the first render, so canvas entities keep updating.
        canvas.step();

        // Update animation time once screen first starts.
        if (frameCount > 0) {
            slideAnim.advance();
            // elapsedFrames and animTick rise together. One feeds the fade in update, the other
            // the tick checks.
            elapsedFrames += 1;
            animTick += 1;

            // Start the buttons after the screen has animated in.
            if (animTick >= BUTTON_APPEAR_TICK) {
                // The exact match fires once, since animTick rises by 1 from 0. Later ticks only
                // advance the button curves.
                if (animTick == BUTTON_APPEAR_TICK) {
                    buttonAnim.reset(0, 1);
                    buttonFadeAnim.reset(0, 1);
                    restartButton.setDisabled(false);
                    stageListButton.setDisabled(false);
                    // The banner is enabled only when it holds an item.
                    if (failedBanner.getItem() != null) {
                        failedBanner.setDisabled(false);
                        failedBanner.setEnabled(true);
                    }
                    game.getEffects().playSoundAlias("ui_button_appear.wav");
                    game.getEffects().setSpeed(1.0f);
                } else {
                    buttonAnim.advance();
                    buttonFadeAnim.advance();
                }
            }

            // Show the encouragement bubble after the buttons appear.
            if (animTick >= STAR_APPEAR_TICK && failedBanner.getItem() != null) {
                // Three cases: open at STAR_APPEAR_TICK; start closing at flourishTick by
                // resetting from 1 toward 0 with velocity scaled to 0; otherwise advance.
                if (animTick == STAR_APPEAR_TICK) {
                    starAnim.reset(0, 1);
                    starFadeAnim.reset(0, 1);
                    game.getEffects().playSoundAlias(failedBanner.getItem().sound);
                } else if (animTick == flourishTick) {
                    starAnim.reset(1, 0);
                    starFadeAnim.reset(1, 0);
                    starAnim.scaleVelocity(0.0f);
                    starFadeAnim.scaleVelocity(0.0f);
                    game.getEffects().playSoundAlias("ui_button_appear.wav");
                } else {
                    starAnim.advance();
                    starFadeAnim.advance();
                }
            }

            // The banner effect is active strictly between the open and close ticks, for example
            // ticks 64 to 182 for a two-line message.
            failedBanner.setEffectActive(animTick > STAR_APPEAR_TICK && animTick < flourishTick);
        }
    }

    @Override
    public final void update(float dt) {
        // Relayout if the screen bounds changed.
        if (Letterbox.getClipBounds() != currentStage) {
            layoutStage();
        }
        if (currentStage == null) {
            return;
        }

        // elapsedFrames plus dt, over six. For example, elapsedFrames 3 with dt 0.5 gives 3.5 / 6,
        // about 0.58.
        float t = Mathf.clamp((elapsedFrames + dt) * FADE_RATE, 0, 1);

        // Darken overlapped scenes.
        float scale = .25f;
        if (dimmed) {
            // Undimmed, the level is fixed at 0.25. Dimmed, it is interpolated by t between 1 and
            // 0.25.
            scale = Mathf.lerp(t, 1, .25f);
        }
        QuadBatch.pushColor(scale, scale, scale);
        // The playing screen is drawn through its update with 0 under the pushed colour. The pop
        // stops the scaling there.
        game.getScreenManager().getPlayingScreen().update(0);
        QuadBatch.popColor();

        // Draw spotlight showing selected spell range.
        if (spell != null) {
            QuadBatch.pushMatrix();
            Vector center = spell.getPosition();
            QuadBatch.translate((float) Math.round(center.x), (float) Math.round(center.y));
            // The spotlight is centred on the spell's rounded position and scaled by spellScale.
            // Its white colour is scaled by t * 0.5, which reaches 0.5 at the end of the fade.
            QuadBatch.scale(spellScale);
            QuadBatch.setColorScaled(Color.WHITE, t * .5f);
            spotlightSprite.drawAligned(0, 0, 3);
            QuadBatch.popMatrix();
            // The spell is rendered after the matrix is popped, at its own coordinates, with 0.
            spell.render(0);
        }

        // Rotate and draw box image.
        QuadBatch.pushMatrix();
        QuadBatch.translate(centerX, currentStage.minY - 650);
        // The swing is -67 degrees at sample 0 and 0 degrees at sample 1, the opposite direction
        // from the cleared screen's frame.
        QuadBatch.rotate(-67.0f * (1.0f - slideAnim.sample(dt)));
        QuadBatch.translate(-centerX, -(currentStage.minY - 650));

        // Draw screen overlay (frames box)
        QuadBatch.setColor(Color.WHITE);
        frameSprite.drawAligned(centerX - 6, centerY, 3);

        // The buttons and the banner render inside the rotated matrix, so they swing with the
        // frame.
        canvas.render(dt);

        // Draw star rating.
        boolean hasScore = !ObjectUtils.equalsNullSafe(bestScore, "0");
        int starX = centerX + 65;
        int starY = centerY - 20;
        // A stored score of 0 hides the star column and the Best label.
        if (hasScore) {
            // Draw star rating.
            StarRating rating = starRating;
            float progress = starFraction;
            Image star1 = starEmptySprite;
            Image star2 = starEmptySprite;
            Image star3 = starEmptySprite;
            if (rating == StarRating.ONE_STAR) {
                star1 = starFullSprite;
            } else if (rating == StarRating.TWO_STAR) {
                star1 = starFullSprite;
                star2 = starFullSprite;
            } else if (rating == StarRating.THREE_STAR || rating == StarRating.HEROIC) {
                star1 = starFullSprite;
                star2 = starFullSprite;
                star3 = starFullSprite;
            }
            QuadBatch.setColor(Color.WHITE);
            // The top and bottom stars sit 85 right of starX, and the middle one sits 127 right of
            // it.
            star1.drawAligned(starX + 85, starY - 25, 3);
            star2.drawAligned(starX + 127, starY, 3);
            if (rating == StarRating.ONE_STAR) {
                // Clip star 2 by the fraction earned to draw.
                QuadBatch.pushMatrix();
                QuadBatch.translate((float) (starX + 127 - 27), (float) (starY - 18));
                // The partial star's height is 0.9 times starFraction of the image. For example, a
                // fraction of 0.5 keeps 0.45.
                starPartialSprite.clipVertical(0.9f * progress * starPartialSprite.getHeight());
                QuadBatch.popMatrix();
            }
            star3.drawAligned(starX + 85, starY + 25, 3);
            if (rating == StarRating.TWO_STAR) {
                // Clip star 3 by the fraction earned to draw.
                QuadBatch.pushMatrix();
                QuadBatch.translate((float) (starX + 85 - 27), (float) (starY + 25 - 18));
                starPartialSprite.clipVertical(0.9f * progress * starPartialSprite.getHeight());
                QuadBatch.popMatrix();
            }
        }

        // Draw header text.
        QuadBatch.setColorRgba(1.0f, 0.1f, 0.0f, 1.0f);
        game.getResourceManager().loadFont(FontPresets.BLAMBOT_52_INVADER)
                .draw(label, centerX, centerY + (int) frameSprite.halfHeight - 84, 17);

        // Draw number and remains(s).
        QuadBatch.setColorRgba(1.0f, 0.1f, 0.0f, 1.0f);
        BitmapFont numberFont = game.getResourceManager()
                .loadFont(FontPresets.BLAMBOT_32_ENEMY);
        int markerX = (centerX - 110);
        int markerY = (centerY - 20);
        // The count line sits at y + 5 and Remain or Remains at y - 1, both 110 units left of
        // centre.
        numberFont.draw(enemyCountText, markerX, markerY + 2 + 3, 33);
        numberFont.draw(remainText, markerX, markerY + 2 - 3, 17);

        if (hasScore) {
            // Draw score.
            QuadBatch.setColorRgba(1.0f, 0.9608f, 0.8627f, 1.0f);
            BitmapFont text = game.getResourceManager()
                    .loadFont(FontPresets.BLAMBOT_32_SCORE);
            text.draw("Best", starX, starY + 2 + 3, 33);
            text.draw(bestScore, starX, starY + 2 - 3, 17);
        }
        // The rotation ends here, so the bubble is drawn unrotated.
        QuadBatch.popMatrix();

        // Draw encouragement bubble.
        if (failedBanner.getItem() != null) {
            // The bubble is placed 95 left of the banner's position and 53 along y from it.
            float x = failedBanner.getPosition().x - 95.0f;
            float y = 53.0f + failedBanner.getPosition().y;
            float grow = starAnim.sample(dt);
            float fade = starFadeAnim.sample(dt);
            speechBubble.drawBubble(x, y, grow, fade, encouragement);
        }

        // Increase number of frames drawn.
        frameCount += 1;
    }

    @Override
    public final void onPress(int x, int y, int pointer, int button) {
        // Touch events go to the selector that layoutStage bound to the canvas.
        touchHandler.press(x, y);
    }

    @Override
    public final void onRelease(int x, int y, int pointer, int button) {
        touchHandler.release(x, y);
    }

    @Override
    public final void onMove(int x, int y, int pointer) {
        touchHandler.drag(x, y);
    }
}
