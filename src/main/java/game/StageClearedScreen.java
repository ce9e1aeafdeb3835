/*
 * Runs the stage-complete overlay over the dimmed playing screen: a frame that swings in about a
 * pivot below the clip bounds, star columns with scores, three buttons and a review dialog. onHide
 * resets counters and ease curves, disables the buttons and calls loadStageInfo, which lays
 * everything out from the letterbox clip bounds and reads level and progress scores. draw is the
 * per-tick step: after update has rendered once, it counts elapsed, advances the curves and
 * enables the buttons at shownDelay. update(delta) relayouts when the clip bounds object changes,
 * draws with delta interpolation and counts frames.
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

public final class StageClearedScreen
  extends Scene
{
  /**
   * Integer base of the timeline, 6. inverseDuration is 1/6, so render's progress goes from 0 to 1
   * over six updates.
   */
  private static final int baseSize = Math.round(6.0F);
  private static final float inverseDuration = 1.0F / baseSize;
  /**
   * Evaluates to 9.
   */
  private static final int padding = Math.round(9.0F) * 1;
  /**
   * round(6 + 9 + 26.4) = round(41.4) = 41 updates before the buttons appear. It is a whole
   * number, so update's exact comparison with elapsed can match.
   */
  private static final int shownDelay = Math.round(baseSize + padding + 26.4F);
  /**
   * Rating for the session's total score. update draws this left column only when newBest is
   * false.
   */
  private StarRating leftStars;
  /**
   * Passed to drawStars as its alpha, the fraction of the next star's height to fill.
   */
  private float leftStarsSpacing;
  /**
   * Copied from the level on each layout. It switches the left side between the score with stars
   * and the New Best / Score! label.
   */
  private boolean newBest;
  /**
   * When false, the playing screen behind is held at 0.25 brightness. When true, it is
   * interpolated from 1.0 toward 0.25 over the first six ticks of elapsed.
   */
  private boolean dimmed;
  /**
   * Clip bounds used for the current layout. update compares the live bounds with it by reference
   * and relayouts on any other object, including a change to or from null.
   */
  private FloatBounds stage;
  private int centerX;
  private int centerY;
  /**
   * Ticks counted by draw once rendering has begun. It drives both the dim fade and the shownDelay
   * check.
   */
  private float elapsed;
  /**
   * Rendered frames since onHide. draw does nothing with the timeline while this is 0.
   */
  private int frames;
  private GroupIndex stageInfo;
  private String titleText;
  private String bestScoreText;
  private StarRating rightStars;
  private float rightStarsSpacing;
  private String scoreText;
  /**
   * Receives press, release and drag. It is reset in onHide and rebound to the viewport on every
   * layout.
   */
  private TouchSelector effects = new TouchSelector();
  private EaseCurve flashTimer = new EaseCurve(baseSize, padding, 1);
  
  private EaseCurve glowTimer = new EaseCurve(baseSize, padding, 1);
  
  /**
   * Both button timers are handed to all three buttons, so the buttons animate in step.
   */
  private EaseCurve buttonTimer1 = new EaseCurve(6.0F, 25.199999F, 2);
  private EaseCurve buttonTimer2 = new EaseCurve(6.0F, 18.0F, 2);
  private SpatialWorld viewport;
  private Image stageCompleteFrame;
  private Image starFull;
  private Image starEmpty;
  private Image starPartial;
  private MenuButton restartButton;
  private MenuButton stageListButton;
  private MenuButton resumeButton;
  Dialog dialog;
  float scale = 1.2F;
  
  float startTime = 0.0F;
  
  private float fadeTime = 0.5F;
  
  /**
   * These fields are initialised in text order, so each one must come after the fields it reads,
   * or it reads 0. With the values here: appearTime 0.5, buttonTime 2.0, endTime 2.5, soundTimeB
   * 1.95.
   */
  float appearTime = startTime + fadeTime;
  
  float buttonTime = appearTime + 1.5F;
  
  float endTime = buttonTime + 0.5F;
  
  float midTime = appearTime + 0.25F;
  
  float soundTimeA = buttonTime - 0.25F;
  
  float soundTimeB = soundTimeA + 0.2F;
  
  /**
   * Times are converted to frames at 30 per second. (0 + 0.5) * 0.5 * 30 = 7.5, which rounds to
   * frame 8.
   */
  private int soundFrame0 = Math.round((startTime + fadeTime) * 0.5F * 30.0F);
  /**
   * 1.95 * 30 is about 58.5, so around frame 58 or 59.
   */
  private int soundFrame1 = Math.round(soundTimeB * 30.0F);
  /**
   * (2.5 + 2.0) * 30 = frame 135. The dialog's sound cycle repeats after this frame.
   */
  private int soundFrame2 = Math.round((endTime + 2.0F) * 30.0F);
  /**
   * onHide does not reset this counter, so a sound cycle can resume partway through when the
   * screen is shown again.
   */
  int frameCounter;
  GroupIndex nextStage;
  GameContext game;
  
  public StageClearedScreen(GameContext game)
  {
    this.game = game;
    // Starts at 800 by 480. loadStageInfo replaces the bounds with the clip bounds.
    this.viewport = new SpatialWorld(800, 480);
    
    TileMapLoader loader = game.getResourceManager();
    
    this.stageCompleteFrame = loader.loadImage("playing_overlay/stage_complete_frame.png");
    this.starFull = loader.loadImage("playing_overlay/star_full.png");
    this.starEmpty = loader.loadImage("playing_overlay/star_empty.png");
    this.starPartial = loader.loadImage("playing_overlay/star_partial_yellow.png");
    
    // One button polygon is shared by all three buttons; only their images differ.
    TexturedPoly button = loader.getObject("playing_overlay/button.poly");
    this.restartButton = new ClearedRestartButton(this, game, button, loader.loadImage("playing_overlay/restart.png"), this.buttonTimer1, this.buttonTimer2, game);
    
    this.stageListButton = new ClearedStageListButton(this, game, button, loader.loadImage("playing_overlay/stage_list.png"), this.buttonTimer1, this.buttonTimer2, game);
    
    this.resumeButton = new ClearedNextButton(this, game, button, loader.loadImage("playing_overlay/resume.png"), this.buttonTimer1, this.buttonTimer2, game);
    
    // The dialog shares the viewport and the touch selector with the buttons.
    this.dialog = new ReviewPopup(this, game, "dialog/dialog_background.png", this.viewport, this.effects, game);
  }
  
  /**
   * nextStage is set only by loadStageInfo, and only when the next stage is unlocked. Otherwise it
   * keeps its earlier value, which starts as null.
   */
  static void startNextStage(StageClearedScreen screen)
  {
    screen.game.getScreenManager().startStage(screen.nextStage);
  }
  
  public final void setDimmed(boolean dimmed)
  {
    // Read on every update, so a change shows on the next rendered frame.
    this.dimmed = dimmed;
  }
  
  /**
   * Rebuilds the layout and the texts from the current clip bounds. It does nothing while the clip
   * bounds are null.
   */
  private void loadStageInfo()
  {
    // Cached before the null check, so a null result is cached too, and update keeps returning
    // early until the bounds appear.
    this.stage = Letterbox.getClipBounds();
    if (this.stage != null)
    {
      // Clearing first means repeated calls do not add the buttons twice. It also drops the resume
      // button when the next stage is no longer unlocked.
      this.viewport.clearAll();
      
      this.viewport.setBounds(new Bounds(this.stage));
      
      // The horizontal centre is fixed at 406. Only the vertical centre follows the bounds, as
      // their midpoint.
      this.centerX = Math.round(406.0F);
      this.centerY = Math.round((this.stage.minY + this.stage.maxY) * 0.5F);
      
      // The three buttons sit on one row below the centre: stage list to the left, restart in the
      // middle, resume to the right. All are offset by the frame half-size minus a fixed margin.
      int offX = Math.round(this.stageCompleteFrame.halfWidth) - 136;
      int offY = Math.round(this.stageCompleteFrame.halfHeight) - 48;
      
      this.stageListButton.setPosition(this.centerX - offX, this.centerY - offY);
      this.restartButton.setPosition(this.centerX, this.centerY - offY);
      this.resumeButton.setPosition(this.centerX + offX, this.centerY - offY);
      
      this.viewport.addEntity(this.stageListButton);
      this.viewport.addEntity(this.restartButton);
      
      // Stage info, title and scores are reread on every layout, so a resize also refreshes the
      // texts.
      this.stageInfo = this.game.getLevel().getStage();
      if (this.game.getProgress().isNextUnlocked(this.stageInfo))
      {
        this.nextStage = this.game.getProgress().getNextStage(this.stageInfo);
        this.viewport.addEntity(this.resumeButton);
      }
      this.titleText = new StringBuilder(String.valueOf(this.stageInfo.getId())).append(" Complete!").toString();
      // The three level goals and a score go into StageManager.starStatus and progressFraction in
      // the same order for both columns.
      int enemies = this.game.getLevel().getLevelState().getGoalX();
      int spells = this.game.getLevel().getLevelState().getGoalY();
      int lives = this.game.getLevel().getLevelState().getGoalRadius();
      int score = this.game.getProgress().getScore(this.stageInfo);
      this.bestScoreText = String.valueOf(score);
      // The right stars come from the stored progress score. The left stars come from the stage's
      // target score.
      this.rightStars = StageManager.starStatus(enemies, spells, lives, score);
      this.rightStarsSpacing = StageManager.progressFraction(enemies, spells, score);
      this.newBest = this.game.getLevel().isNewHighScore();
      // This value is the session's total score. It fills scoreText and the left stars.
      int targetScore = this.game.getLevel().getLevelState().getSession().getTotalScore();
      this.scoreText = String.valueOf(targetScore);
      this.leftStars = StageManager.starStatus(enemies, spells, lives, targetScore);
      this.leftStarsSpacing = StageManager.progressFraction(enemies, spells, targetScore);
      
      // The dialog is bounded by the same clip rectangle as the viewport.
      this.dialog.setBounds(this.stage);
      
      // The viewport is stepped once before the selector is bound, so it holds the entities just
      // added.
      this.viewport.step();
      this.effects.bindScene(this.viewport);
    }
  }
  
  @Override
  public final void onHide()
  {
    super.onHide();
    
    this.effects.reset();
    
    // With frames at 0, draw holds the timeline until update renders a frame.
    this.frames = 0;
    this.elapsed = 0.0F;
    
    // The flash starts at 0, so render draws the frame at its full 67 degree swing.
    this.flashTimer.reset(0.0F, 1.0F);
    this.flashTimer.scaleVelocity(1.4F);
    // glowTimer restarts alongside the flash, and draw advances it in step with the flash.
    this.glowTimer.reset(0.0F, 1.0F);
    
    // The button timers are held at zero until update reaches shownDelay.
    this.buttonTimer1.reset(0.0F, 0.0F);
    this.buttonTimer2.reset(0.0F, 0.0F);
    
    // Buttons stay disabled until shownDelay. loadStageInfo runs last and adds them in this
    // disabled state.
    this.restartButton.setDisabled(true);
    this.stageListButton.setDisabled(true);
    // The resume button is disabled too, even when loadStageInfo will not add it.
    this.resumeButton.setDisabled(true);
    
    // Hiding the dialog here means it starts each showing closed.
    this.dialog.setShown(false);
    
    loadStageInfo();
  }
  
  @Override
  public final void onShow() {}
  
  @Override
  public final void draw()
  {
    // The viewport is stepped every tick, before the frames check, so its entities update even
    // while the timeline waits.
    this.viewport.step();
    
    // frames only rises in render, so the timeline waits for the first render.
    if (this.frames > 0)
    {
      this.elapsed += 1.0F;
      this.flashTimer.advance();
      this.glowTimer.advance();
      if (this.elapsed >= shownDelay)
      {
        // The exact match happens once, because elapsed rises by 1.0 from 0 and shownDelay is
        // whole. That tick enables the buttons. Later ticks only advance their timers.
        if (this.elapsed == shownDelay)
        {
          this.buttonTimer1.reset(0.0F, 1.0F);
          this.buttonTimer2.reset(0.0F, 1.0F);
          this.restartButton.setDisabled(false);
          this.stageListButton.setDisabled(false);
          this.resumeButton.setDisabled(false);
          
          this.game.getEffects().playSoundAlias("ui_button_appear.wav");
          // Sets the effects speed to 1.0. ScreenManager.endStage lowers it to 0.1 before this
          // screen is shown.
          this.game.getEffects().setSpeed(1.0F);
        }
        else
        {
          // After the enabling tick, the timers move on from their reset every tick, so the
          // buttons animate in.
          this.buttonTimer1.advance();
          this.buttonTimer2.advance();
        }
      }
    }
    // The dialog advances every tick, whether or not the timeline has started.
    this.dialog.advance();
    if (this.dialog.isShown())
    {
      // frameCounter only counts while the dialog is shown and keeps its value while it is hidden.
      // The two select sounds play at soundFrame0 and soundFrame1 in each 135-frame cycle.
      this.frameCounter += 1;
      if (this.frameCounter == this.soundFrame0) {
        this.game.getEffects().playSoundAlias("ui_menu_select.wav");
      }
      if (this.frameCounter == this.soundFrame1) {
        this.game.getEffects().playSoundAlias("ui_menu_select.wav");
      }
      // Because the check is >= and resets to 0, the next shown tick counts 1, and 0 itself is
      // never compared.
      if (this.frameCounter >= this.soundFrame2) {
        this.frameCounter = 0;
      }
    }
  }
  
  /**
   * Draws three stars in a column at y - 25, y and y + 25. They sit right of x when right is true
   * and mirrored to the left otherwise. HEROIC is drawn like THREE_STAR, and any other rating
   * leaves all three empty.
   */
  private void drawStars(int x, int y, boolean right, StarRating stars, float alpha)
  {
    // All three slots start empty. The rating chain only upgrades them, top slot first.
    Image img1 = this.starEmpty;
    Image img2 = this.starEmpty;
    Image img3 = this.starEmpty;
    if (stars == StarRating.ONE_STAR)
    {
      img1 = this.starFull;
    }
    else if (stars == StarRating.TWO_STAR)
    {
      img1 = this.starFull;
      img2 = this.starFull;
    }
    else if ((stars == StarRating.THREE_STAR) || (stars == StarRating.HEROIC))
    {
      img1 = this.starFull;
      img2 = this.starFull;
      img3 = this.starFull;
    }
    QuadBatch.setColor(Color.WHITE);
    
    // The top and bottom stars sit 85 out and the middle one 127 out, so the column bows away from
    // x. Negating both values mirrors it.
    int dx1 = 85;
    int dx2 = 127;
    if (!right)
    {
      dx1 = -85;
      dx2 = -127;
    }
    img1.drawAligned(x + dx1, y - 25, 3);
    img2.drawAligned(x + dx2, y, 3);
    // A partly filled star covers the first empty slot: the middle slot for one star, the bottom
    // slot for two. Its clipped height is 0.9 * alpha of the image.
    if (stars == StarRating.ONE_STAR)
    {
      QuadBatch.pushMatrix();
      // The partial star is placed 27 less in x and 18 less in y than the slot point, and it is
      // clipped rather than aligned. For example, alpha 0.5 keeps 0.45 of its height.
      QuadBatch.translate(x + dx2 - 27, y - 18);
      this.starPartial.clipVertical(0.9F * alpha * this.starPartial.getHeight());
      QuadBatch.popMatrix();
    }
    img3.drawAligned(x + dx1, y + 25, 3);
    if (stars == StarRating.TWO_STAR)
    {
      QuadBatch.pushMatrix();
      QuadBatch.translate(x + dx1 - 27, y + 25 - 18);
      this.starPartial.clipVertical(0.9F * alpha * this.starPartial.getHeight());
      QuadBatch.popMatrix();
    }
  }
  
  @Override
  public final void update(float delta)
  {
    float dim = 0.25F;
    // A reference comparison. Any new bounds object triggers a relayout.
    if (Letterbox.getClipBounds() != this.stage) {
      loadStageInfo();
    }
    // With no clip bounds nothing is drawn and frames does not rise, so the timeline in draw stays
    // paused too.
    if (this.stage == null) {
      return;
    }
    // The dialog overlay is drawn first, beneath the playing screen and the frame. The dialog
    // itself is drawn last.
    this.dialog.drawOverlay(delta);
    // Adding delta interpolates between updates. For example, elapsed 3 with delta 0.5 gives 3.5 /
    // 6, about 0.58.
    float progress = Mathf.clamp((this.elapsed + delta) * inverseDuration, 0.0F, 1.0F);
    // Without dimming the level stays at 0.25 throughout. With dimming it is interpolated by
    // progress between 1.0 and 0.25.
    if (this.dimmed) {
      dim = Mathf.lerp(progress, 1.0F, 0.25F);
    }
    QuadBatch.pushColor(dim, dim, dim);
    // The playing screen is drawn through its own update with delta 0, under the pushed colour.
    this.game.getScreenManager().getPlayingScreen().update(0.0F);
    
    // Pairs with pushColor, so the colour scaling only applies to the playing screen behind.
    QuadBatch.popColor();
    
    QuadBatch.pushMatrix();
    
    // cx and cy name the pivot. The frame is rotated about it and then translated back.
    float cx = this.centerX;
    float cy = this.stage.minY - 650.0F;
    
    // Rotates about a pivot 650 units below the bounds' minY. The angle is 67 degrees when the
    // flash sample is 0 and 0 degrees when it is 1.
    QuadBatch.translate(cx, cy);
    QuadBatch.rotate(67.0F * (1.0F - this.flashTimer.sample(delta)));
    QuadBatch.translate(-cx, -cy);
    
    QuadBatch.setColor(Color.WHITE);
    this.stageCompleteFrame.drawAligned(this.centerX - 6, this.centerY, 3);
    
    // Viewport entities render inside the rotated matrix, so the buttons swing with the frame.
    this.viewport.render(delta);
    
    // Both score blocks use centerY - 20 and sit 65 units either side of centerX.
    int labelX = this.centerX - 65;
    int labelY = this.centerY - 20;
    // On a new best the left stars are skipped, and their place shows "New Best" / "Score!"
    // instead of the target score.
    if (!this.newBest) {
      drawStars(labelX, labelY, false, this.leftStars, this.leftStarsSpacing);
    }
    int rightX = this.centerX + 65;
    int rightY = this.centerY - 20;
    drawStars(rightX, rightY, true, this.rightStars, this.rightStarsSpacing);
    
    QuadBatch.setColorRgba(1.0F, 0.9608F, 0.8627F, 1.0F);
    
    // halfHeight is truncated to int before it is added, and the title is drawn 84 units short of
    // that edge.
    int titleY = this.centerY + (int)this.stageCompleteFrame.halfHeight;
    this.game.getResourceManager().loadFont(FontPresets.BLAMBOT_52_COMPLETE).draw(this.titleText, this.centerX, titleY - 84, 17);
    
    QuadBatch.setColorRgba(1.0F, 0.9608F, 0.8627F, 1.0F);
    BitmapFont font = this.game.getResourceManager().loadFont(FontPresets.BLAMBOT_32_SCORE);
    if (this.newBest)
    {
      // Each label pair is drawn at y + 5 and y - 1, matching the Best column. On a new best, both
      // lines move 55 units left.
      font.draw("New Best", labelX - 55, labelY + 2 + 3, 33);
      labelX -= 55;
      labelY += 2;
      font.draw("Score!", labelX, labelY - 3, 17);
    }
    else
    {
      font.draw("Score", labelX, labelY + 2 + 3, 33);
      String scoreText = this.scoreText;
      labelY += 2;
      font.draw(scoreText, labelX, labelY - 3, 17);
    }
    font.draw("Best", rightX, rightY + 2 + 3, 33);
    font.draw(this.bestScoreText, rightX, rightY + 2 - 3, 17);
    
    // Popping here ends the rotation, so the dialog below is drawn unrotated.
    QuadBatch.popMatrix();
    
    // Counting here is what allows update to start the timeline.
    this.frames += 1;
    
    this.dialog.drawDialog(delta);
  }
  
  @Override
  public final boolean isBlocking()
  {
    // Input is blocked while the dialog is shown.
    return !this.dialog.isShown();
  }
  
  @Override
  public final void onPress(int x, int y, int pointer, int button)
  {
    // Press, release and drag all go to the TouchSelector, which loadStageInfo bound to the
    // viewport.
    this.effects.press(x, y);
  }
  
  @Override
  public final void onRelease(int x, int y, int pointer, int button)
  {
    this.effects.release(x, y);
  }
  
  @Override
  public final void onMove(int x, int y, int pointer)
  {
    this.effects.drag(x, y);
  }
}
