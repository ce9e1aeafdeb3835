/*
 * Runs one playable stage. setStage loads stage data and the background, resetStage restarts every
 * subsystem, draw() advances the simulation one tick and update(alpha) renders. Each tick after
 * the intro, draw() calls the recorder's playReplay, then updates the Stage, SpellCaster, HUD and
 * SpatialWorld, and acts on the Stage's outcome. A win saves a better score and leaves once the
 * battlefield is done; a failure ends the stage after a delay. A timer fed by the number of active
 * spells, and reset by the two schedule methods, decides when a random spell plays its death
 * sound. Press, release and move input reaches the SpellCaster only while no replay is playing.
 */
package game;

import app.body.SpatialWorld;
import app.font.BitmapFont;
import app.font.config.FontPresets;
import app.geometry.Bounds;
import app.geometry.FloatBounds;
import app.geometry.Mathf;
import app.graphics.Color;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.texture.ClippedQuads;
import app.texture.Image;
import app.util.NumberFormats;
import java.io.IOException;
import java.util.List;

public class StageScreen extends Scene {
   private static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(StageScreen.class);
   /**
    * Ticks a failure waits before the stage ends; Math.round(30.0F) is 30.
    */
   private static final int FAIL_FRAMES = Math.round(30.0F);
   /**
    * Base delays for the death-sound cue, each scaled by a random factor between SPAWN_LO and
    * SPAWN_HI, except DELAY_T4_SPAWN, which is used unscaled as the first interval after a reset.
    */
   private static final float DELAY_MIN = 36.600002F;
   private static final float DELAY_MAX = 60.0F;
   private static final float DELAY_FINAL = 99.0F;
   private static final float DELAY_T4_SPAWN = 90.0F;
   private final GameContext game;
   private final BitmapFont font;
   private final ClippedQuads backgroundDrawer;
   private final SpatialWorld camera;
   private final SpellCaster battlefield;
   private final Stage levelState;
   private final StateSwitcher hud;
   private ReplayRecorder spellPanel;
   /**
    * Stays as this starting array until a setStage load succeeds; resetStage hands whatever is
    * here to Stage.load.
    */
   private byte[] stageData = new byte[]{1, 2, 3};
   private GroupIndex stage;
   private Image backgroundTexture;
   private FloatBounds targetRect;
   private int stageLevel;
   private EquipmentStatus equipment;
   private int elapsedFrames;
   private int inProgressFrames;
   /**
    * Pause button position; the 10000 start values are replaced the first time update sees a clip
    * rect.
    */
   private float drawX = 10000.0F;
   private float drawY = 10000.0F;
   private FloatBounds menuRect = new FloatBounds(0.0F, 0.0F, 0.0F, 0.0F);
   /**
    * Tap area of the pause button: the image size minus 2 on width and minus 3 on height.
    */
   private float pauseWidth = 0.0F;
   private float pauseHeight = 0.0F;
   private int lastShownScore;
   private int scoreWidth;
   private DigitRenderer scoreLabel;
   private String scoreText;
   private boolean newHighScore;
   private Image scoreBadge;
   private Image pauseButton;
   private int failFrames;
   /**
    * spawnTimer climbs toward spawnInterval each tick; cuePending stops repeated scheduleQuickCue
    * calls from setting a new short interval before the cue fires.
    */
   private float spawnTimer;
   private float spawnInterval;
   private boolean cuePending;
   private int introFrames;
   /**
    * Random factor range for each new interval, so a base of 99 gives about 85.1 to 112.9 ticks.
    */
   private static final float SPAWN_LO = 0.86F;
   private static final float SPAWN_HI = 1.14F;
   /**
    * Timer gain per active spell per tick, counting at most SPAWN_ENEMY_CAP spells: 0.5 with one
    * spell, 1.0 with two or more.
    */
   private static final float SPAWN_ENEMY_RATE = 0.5F;
   private static final int SPAWN_ENEMY_CAP = 2;
   /**
    * The clip rect the pause layout was computed for, compared by reference.
    */
   private FloatBounds lastRect;

   public StageScreen(GameContext game) {
      this.game = game;
      this.font = game.getResourceManager().loadFont(FontPresets.VERDANA_OUTLINE);
      this.backgroundDrawer = new ClippedQuads();
      this.camera = new SpatialWorld(800, 480);
      this.levelState = new Stage(game);
      this.battlefield = new SpellCaster(game, this, this.levelState);
      this.hud = new StateSwitcher(game);
      this.spellPanel = new ReplayRecorder(game, this.battlefield, this.levelState);
      this.scoreLabel = new DigitRenderer(game, "text_overlay/topright_", -2);
      this.scoreBadge = game.getResourceManager().loadImage("text_overlay/topright_score.png");
      this.pauseButton = game.getResourceManager().loadImage("text_overlay/pause.png");
      this.pauseWidth = (float)this.pauseButton.getWidth() - 2.0F;
      this.pauseHeight = (float)this.pauseButton.getHeight() - 3.0F;
   }

   public final void init() {
      this.battlefield.initialize();
   }

   /**
    * Reloads only when given a different stage and loadStageData accepts it. A failed load keeps
    * the previous stage, data and background. resetStage runs in every case.
    */
   public final void setStage(GroupIndex stage, EquipmentStatus equipment) throws IOException {
      this.equipment = equipment;
      if (stage != this.stage) {
         StageManager progress = this.game.getProgress();
         if (progress.loadStageData(stage)) {
            // World 0 skips syncing the world select and stage select screens.
            if (stage.getWorld() != 0) {
               this.game.getScreenManager().getWorldSelectScreen().selectWorld(Kingdom.byEntry(stage));
               this.game.getScreenManager().getStageSelectScreen().setSelectedLevel(stage.getChunk());
            }

            this.stage = stage;
            this.stageData = progress.getStageData();
            this.stageLevel = progress.getStageCrc();
            Kingdom world = Kingdom.byId(stage.getWorld());
            // In stage-test mode, a non-zero session id chooses the world whose background is
            // shown.
            if (this.game.isStageTest() && this.game.getSessionId() != 0) {
               world = Kingdom.byId(this.game.getSessionId());
            }

            Image background = this.game.getResourceManager().loadImage("backgrounds/" + world.getBackground());
            // The clip target is recomputed only when the background image changes, since
            // refreshTarget clips that texture.
            if (this.backgroundTexture != background) {
               this.backgroundTexture = background;
               this.refreshTarget();
            }
         }
      }

      this.resetStage();
   }

   /**
    * Restarts the current stage. With stageData null, it builds the built-in test stage of the
    * stage's number, so a stage must already be set.
    */
   public final void resetStage() throws IOException {
      this.elapsedFrames = 0;
      this.inProgressFrames = 0;
      if (this.stageData != null) {
         this.levelState.load(this.stageData, this.equipment);
      } else {
         this.levelState.initTestStage(this.stage.getStageNumber(), this.equipment);
      }

      this.levelState.update();
      this.battlefield.start();
      this.hud.enterState();
      this.camera.step();
      this.spellPanel.beginRecording();
      this.scoreText = "";
      // With lastShownScore and scoreWidth at -1, update rebuilds and re-measures the label from
      // the first score it reads, unless that score is itself -1.
      this.lastShownScore = -1;
      this.scoreWidth = -1;
      this.failFrames = 0;
      this.newHighScore = false;
      this.spawnTimer = 0.0F;
      // The first cue waits a fixed 90 ticks, not a random interval.
      this.spawnInterval = DELAY_T4_SPAWN;
      this.cuePending = false;
      this.introFrames = 0;
   }

   @Override
   public final void draw() {
      // For the first FRAME_COUNT ticks only the intro is counted; the begin sound plays on the
      // tick where introFrames is 3, which is the fourth tick.
      if (this.introFrames < ScreenTransition.FRAME_COUNT) {
         if (this.introFrames == 3) {
            this.game.getEffects().playSoundAlias("stage_begin.wav");
         }

         ++this.introFrames;
      } else {
         this.spellPanel.playReplay();
         this.levelState.update();
         this.battlefield.update();
         this.hud.exitState();
         this.camera.step();
         // The outcome is read after all of this tick's updates; elapsedFrames counts every
         // post-intro tick, while inProgressFrames counts only those still in progress.
         StageOutcome stageOutcome = this.levelState.checkOutcome();
         ++this.elapsedFrames;
         if (stageOutcome == StageOutcome.IN_PROGRESS) {
            ++this.inProgressFrames;
         } else if (stageOutcome == StageOutcome.COMPLETED) {
            // completeStart gates the score save and the victory sound, while isDone separately
            // decides when the screen actually leaves.
            if (this.battlefield.completeStart()) {
               int score = this.levelState.getSession().getTotalScore();
               // Stages with no data are not listed, so no score is saved for them.
               boolean listed = !this.stage.hasNoData();
               if (listed) {
                  int oldScore = this.game.getProgress().getScore(this.stage);
                  StarRating oldStatus = this.game.getProgress().getStatus(this.stage);
                  // Only a strictly higher score is stored; achievements are refreshed with a flag
                  // that is true only when this save moved the rating to HEROIC from another
                  // rating.
                  if (score > oldScore) {
                     this.game.getProgress().setScore(this.stage, score);
                     StarRating newStatus = this.game.getProgress().getStatus(this.stage);
                     boolean justGotHeroic = oldStatus != StarRating.HEROIC && newStatus == StarRating.HEROIC;
                     this.game.getAchievements().refresh(this.stage, justGotHeroic);
                     this.newHighScore = true;
                  }
               }

               this.game.getEffects().setSpeed(0.5F);
               this.game.getEffects().playSoundAlias("stage_victory.wav");
            }

            if (this.battlefield.isDone()) {
               this.battlefield.hide();
               this.game.getScreenManager().stageCompleted();
               this.spellPanel.finishRecording(this.newHighScore);
               this.levelState.getSession().logStageEnd(FailReason.COMPLETE);
            }
         } else if (stageOutcome == StageOutcome.FAILED_OUT_OF_SPELLS) {
            this.handleFailure(false);
         } else if (stageOutcome == StageOutcome.FAILED_ON_CONTACT) {
            // Setting failFrames to FAIL_FRAMES first makes handleFailure end the stage on this
            // same tick (30 becomes 31). Running out of spells instead counts up from 0 and ends
            // on the 30th such tick.
            this.failFrames = FAIL_FRAMES;
            this.handleFailure(true);
         }

         // The cue timer runs only with music enabled and no custom HUD state, and only advances
         // while at least one spell is active.
         if (this.game.getOptionsStore().getOptions().getMusicEnabled() && !this.hud.hasCustomState()) {
            List spells = this.levelState.getSession().getActiveSpells();
            int n = spells.size();
            if (n > 0) {
               // With the first 90-tick interval and one active spell, the timer gains 0.5 a tick,
               // so the cue fires after 180 ticks; two or more spells halve that to 90.
               this.spawnTimer += SPAWN_ENEMY_RATE * (float)Math.min(n, SPAWN_ENEMY_CAP);
               if (this.spawnTimer >= this.spawnInterval) {
                  this.spawnTimer = 0.0F;
                  this.spawnInterval = Mathf.nextFloat(SPAWN_LO, SPAWN_HI) * DELAY_FINAL;
                  this.cuePending = false;
                  // A random active spell is picked and plays its death sound only if it has one;
                  // the timer restarts either way.
                  int idx = Mathf.nextInt(n);
                  Spell spell = (Spell)spells.get(idx);
                  if (spell.hasDeathSound()) {
                     spell.playDeathSound();
                  }
               }
            }
         }
      }

   }

   /**
    * Restarts the cue timer with a 60-based interval of about 51.6 to 68.4 ticks, whatever
    * cuePending holds.
    */
   public final void scheduleMediumInterval() {
      this.spawnTimer = 0.0F;
      this.spawnInterval = Mathf.nextFloat(SPAWN_LO, SPAWN_HI) * DELAY_MAX;
   }

   /**
    * Restarts the count on every call, but sets the short 36.6-based interval (about 31.5 to 41.7
    * ticks) only on the first call since the last reset or fired cue.
    */
   public final void scheduleQuickCue() {
      this.spawnTimer = 0.0F;
      if (!this.cuePending) {
         this.cuePending = true;
         this.spawnInterval = Mathf.nextFloat(SPAWN_LO, SPAWN_HI) * DELAY_MIN;
      }

   }

   public final boolean isNewHighScore() {
      return this.newHighScore;
   }

   /**
    * Runs on every failed tick and ends the stage once failFrames reaches FAIL_FRAMES. cause is
    * true for contact and false for running out of spells, and the matching FailReason is logged.
    */
   private void handleFailure(boolean cause) {
      ++this.failFrames;
      if (this.failFrames >= FAIL_FRAMES) {
         this.battlefield.hide();
         this.game.getScreenManager().stageFailed(cause);
         this.spellPanel.finishRecording(false);
         if (cause) {
            this.levelState.getSession().logStageEnd(FailReason.FAIL_INVADER);
         } else {
            this.levelState.getSession().logStageEnd(FailReason.FAIL_NO_SPELLS);
         }
      }

   }

   private void refreshTarget() {
      // The Letterbox bounds are kept by reference so update can spot a new rect with !=; a null
      // result leaves the background and camera unchanged.
      this.targetRect = Letterbox.getClipBounds();
      if (this.targetRect != null) {
         FloatBounds clipRect = new FloatBounds(this.targetRect);
         // Subtracting -64 and -46 shifts the rect by +64 and +46, cancelling the translate(-64,
         // -46) that update applies before drawing the background; the next four lines grow it by
         // 1 on every side.
         clipRect.minX -= -64.0F;
         clipRect.maxX -= -64.0F;
         clipRect.minY -= -46.0F;
         clipRect.maxY -= -46.0F;
         clipRect.minX -= 1.0F;
         clipRect.maxX += 1.0F;
         clipRect.minY -= 1.0F;
         clipRect.maxY += 1.0F;
         this.backgroundDrawer.clipTo(clipRect, this.backgroundTexture);
         // The camera gets the unshifted rect.
         this.camera.setBounds(new Bounds(this.targetRect));
      }

   }

   /**
    * Loads and draws each of three images every time reset runs.
    */
   public final void preloadAssets() {
      this.game.getResourceManager().loadImage("spells/under/spell_remaining_star.png").draw();
      this.game.getResourceManager().loadImage("skeleton/WaspPuppet01e1psd_0010.png").draw();
      this.game.getResourceManager().loadImage("spells/over/lightning_burst.png").draw();
   }

   @Override
   public final void reset() {
      super.reset();
      this.preloadAssets();
   }

   @Override
   public final void update(float alpha) {
      // During the intro, alpha is forced to 0 and the support gate is drawn last with helpAlpha,
      // which falls from 1 by FRAME_STEP for each intro frame.
      boolean showHelp = this.introFrames < ScreenTransition.FRAME_COUNT;
      float helpAlpha = 1.0F - ((float)this.introFrames + alpha) * ScreenTransition.FRAME_STEP;
      if (showHelp) {
         alpha = 0.0F;
      }

      if (Letterbox.getClipBounds() != this.targetRect) {
         this.refreshTarget();
      }

      // The background is drawn opaque with blending off, offset by (-64, -46) to match the shift
      // in refreshTarget.
      QuadBatch.disableBlending();
      QuadBatch.pushMatrix();
      QuadBatch.translate(-64.0F, -46.0F);
      QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 1.0F);
      this.backgroundDrawer.draw();
      QuadBatch.popMatrix();
      QuadBatch.enableBlending();
      this.hud.updateState(alpha);
      this.battlefield.render(alpha);
      this.camera.render(alpha);
      this.battlefield.renderSpellDecorations(alpha);
      this.hud.drawState(alpha);
      FloatBounds clipRect = Letterbox.getClipBounds();
      // The pause layout is rebuilt only when Letterbox returns a different rect object: the
      // button sits at minX and maxY minus its height, and its tap area spans pauseWidth by
      // pauseHeight from that corner.
      if (this.lastRect != clipRect) {
         this.lastRect = clipRect;
         this.drawX = this.lastRect.minX;
         this.drawY = this.lastRect.maxY - (float)this.pauseButton.getHeight();
         this.menuRect = new FloatBounds(this.lastRect.minX, this.lastRect.maxY - this.pauseHeight, this.lastRect.minX + this.pauseWidth, this.lastRect.maxY);
      }

      // The pause button is drawn only while PLAYING and outside demo mode, but onPress checks
      // menuRect either way.
      if (this.game.getScreenManager().getState() == GameState.PLAYING && !this.game.isDemoMode()) {
         QuadBatch.setColor(Color.WHITE);
         QuadBatch.pushMatrix();
         QuadBatch.translate(this.drawX, this.drawY);
         this.pauseButton.draw();
         QuadBatch.popMatrix();
      }

      // The label shows the score. scoreWidth only ever grows, so the badge does not shift
      // when the label gets narrower (a 1 is narrower than an 8).
      int spellCount = this.levelState.getSession().getScore();
      if (this.lastShownScore != spellCount) {
         this.lastShownScore = spellCount;
         this.scoreText = String.valueOf(this.levelState.getSession().getScore());
         this.scoreWidth = Math.max(this.scoreWidth, Math.round(this.scoreLabel.measure(this.scoreText)));
      }

      // The score label is drawn reversed from 4 units inside the right edge, and the badge sits
      // left of the widest label plus a 10-unit gap. For example, maxX 800, scoreWidth 40 and a
      // 60-wide badge put the badge at x 796 - 40 - 10 - 60 = 686.
      int right = (int)this.lastRect.maxX - 4;
      int top = (int)this.lastRect.maxY - 4;
      QuadBatch.setColor(Color.WHITE);
      QuadBatch.pushMatrix();
      QuadBatch.translate((float)right, (float)(top - this.scoreLabel.getHeight()));
      this.scoreLabel.drawReversed(this.scoreText);
      QuadBatch.popMatrix();
      QuadBatch.pushMatrix();
      QuadBatch.translate((float)(right - this.scoreWidth - 10 - this.scoreBadge.getWidth()), (float)(top - this.scoreBadge.getHeight()));
      this.scoreBadge.draw();
      QuadBatch.popMatrix();
      QuadBatch.setColor(Color.WHITE);
      if ((this.game.isStageTest() || this.game.isStopped()) && !this.game.isDemoMode()) {
         // Time is elapsedFrames divided by 30, so 45 frames give 1.5 before formatting.
         String timeStr = NumberFormats.formatDecimal((float)this.elapsedFrames / 30.0F);
         String statusText;
         // Stage-test mode shows only the time; otherwise the stage id is included, and when
         // stopped the raw frame count too.
         if (this.game.isStageTest()) {
            statusText = "Time: " + timeStr;
         } else {
            statusText = "Stage: " + this.stage.getId() + ", Time: " + timeStr;
            if (this.game.isStopped()) {
               statusText = statusText + ", Update: " + this.elapsedFrames;
            }
         }

         FloatBounds clipBounds = Letterbox.getClipBounds();
         int x = (int)clipBounds.minX;
         int y = (int)clipBounds.maxY + 0;
         this.font.draw(statusText, x, y, 20);
      }

      if (showHelp) {
         this.game.getScreenManager().getSupport().renderGate(helpAlpha);
      }

   }

   @Override
   public final void onPress(int x, int y, int pointer, int button) {
      // A button-0 press inside the pause area pauses and is not forwarded; any other press
      // reaches the battlefield only while no replay is playing.
      if (button == 0 && this.menuRect.contains(x, y)) {
         this.game.getEffects().playSoundAlias("ui_menu_select.wav");
         this.game.getScreenManager().pause();
      } else if (!this.spellPanel.isPlaying()) {
         this.battlefield.onPress(x, y, pointer, button);
      }

   }

   @Override
   public final void onRelease(int x, int y, int pointer, int button) {
      // Release and move follow the same replay rule as press, without the pause check.
      if (!this.spellPanel.isPlaying()) {
         this.battlefield.onRelease(x, y, pointer, button);
      }

   }

   @Override
   public final void onMove(int x, int y, int pointer) {
      if (!this.spellPanel.isPlaying()) {
         this.battlefield.onMove(x, y, pointer);
      }

   }

   public final SpellCaster getBattlefield() {
      return this.battlefield;
   }

   public final Stage getLevelState() {
      return this.levelState;
   }

   public final GroupIndex getStage() {
      return this.stage;
   }

   public final byte[] getStageData() {
      return this.stageData;
   }

   public final int getStageLevel() {
      return this.stageLevel;
   }

   public final int getElapsedFrames() {
      return this.elapsedFrames;
   }

   public final int getInProgressFrames() {
      return this.inProgressFrames;
   }

   public final EquipmentStatus getEquipmentStatus() {
      return this.equipment;
   }

   public final SpatialWorld getCamera() {
      return this.camera;
   }

   public final ReplayRecorder getSpellPanel() {
      return this.spellPanel;
   }

   /**
    * Stops the panel first, then re-reads equipment from the equipment manager for the next reset.
    */
   public final void refreshGameState() {
      this.spellPanel.stop();
      this.equipment = this.game.getEquipment().getStatus();
   }
}
