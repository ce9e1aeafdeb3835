/*
 * Tracks one stage attempt: charges, shields, equipment perks, live spells, per-source combos and
 * score. startStage resets all of it and logStageEnd closes it by reporting one analytics event.
 * The loggedOut flag pairs these two calls, so a missing or doubled call prints a stack trace
 * instead of failing. During play, onSpellCast spends charges, registerSpell and onSpellScored
 * move spells in and out of the live lists, and scored points feed ComboTracker instances keyed by
 * the source's tracking id.
 */
package game;

import app.geometry.Mathf;
import app.util.Analytics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StageSession {
   private static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(StageSession.class);
   /**
    * Popup text for the 500-point bonus in awardSpellBonus.
    */
   private static final String STAGE_DURATION_TEXT = String.valueOf(500);
   private StarRating startStatus;
   private EquipmentStatus equipment;
   private int startHighscore;
   private Map spellTotals;
   private GameContext game;
   private List scorers;
   private boolean zappyActive;
   private int zappyTicks;
   private boolean loggedOut;
   private List bonusSpells;
   private int scoreBase;
   private int charges;
   private List activeSpells;
   private boolean henryTheWise;
   private GroupIndex stageStats;
   private List castSpells;
   private int shields;
   private boolean staffOfSkulls;
   private boolean zappyUnlocked;

   public StageSession(GameContext game) {
      // Starts true so the first startStage does not report a missing log.
      this.loggedOut = true;
      this.spellTotals = new HashMap();
      this.scorers = new ArrayList();
      this.castSpells = new ArrayList();
      this.activeSpells = new ArrayList();
      this.bonusSpells = new ArrayList();
      this.game = game;
   }

   public final void logStageEnd(FailReason reason) {
      // Read before refreshGameState so a replay still in progress counts as a replay.
      boolean isReplay = this.game.getLevel().getSpellPanel().isPlaying();
      this.game.getLevel().refreshGameState();
      // A second call only prints a trace; nothing is added or sent again.
      if (this.loggedOut) {
         (new RuntimeException("already logged analytics")).printStackTrace();
      } else {
         this.loggedOut = true;
         int duration = this.game.getLevel().getElapsedFrames();
         this.game.getProgress().addElapsed((long)duration);
         int spellsCast = this.castSpells.size();
         int endScore = this.scoreBase;
         StarRating endStatus = StarRating.UNBEATEN;
         int endDetail = this.game.getLevel().getLevelState().getRemainingCount();
         // Any other end reason reports scoreBase without the charge bonus, with status UNBEATEN.
         if (reason == FailReason.COMPLETE) {
            endScore = this.getTotalScore();
            endStatus = StageManager.starStatus(this.stageStats.getOneStarScore(), this.stageStats.getTwoStarScore(), this.stageStats.getThreeStarScore(), endScore);
         }

         if (isReplay) {
            LOG.info("Skipping analytics for replay");
         } else {
            LinkedHashMap event = new LinkedHashMap();
            event.put("id", this.stageStats.getId());
            event.put("equipment", this.equipment.toFlagString());
            event.put("startHighscore", String.valueOf(this.startHighscore));
            event.put("startStatus", this.startStatus.getLabel());
            // The reason label and remaining count joined by a hyphen, such as the label followed
            // by "-3".
            event.put("endCause", new StringBuilder(String.valueOf(reason.getLabel())).append("-").append(endDetail).toString());
            event.put("duration", String.valueOf(duration));
            event.put("spellsCast", String.valueOf(spellsCast));
            event.put("endScore", String.valueOf(endScore));
            event.put("endStatus", endStatus.getLabel());
            Analytics.logEvent("stage", event);
         }
      }

   }

   public final void startStage(int charges, EquipmentStatus equipment) {
      byte noShields = 0;
      // When a stage starts before the last one was logged, the game state is still refreshed, as
      // logStageEnd would have done.
      if (!this.loggedOut) {
         (new RuntimeException("failed to log analytics")).printStackTrace();
         this.game.getLevel().refreshGameState();
      }

      this.loggedOut = false;
      this.scoreBase = 0;
      this.charges = charges;
      this.spellTotals.clear();
      this.scorers.clear();
      this.castSpells.clear();
      this.activeSpells.clear();
      this.bonusSpells.clear();
      this.stageStats = this.game.getLevel().getStage();
      this.equipment = equipment;
      this.startHighscore = this.game.getProgress().getScore(this.stageStats);
      this.startStatus = this.game.getProgress().getStatus(this.stageStats);
      // In stage-test mode, a stage with no saved status is reported as LOCKED.
      if (this.game.isStageTest() && this.startStatus == null) {
         this.startStatus = StarRating.LOCKED;
      }

      this.zappyUnlocked = equipment.isEquipped(HeroPack.ZAPPY);
      this.zappyActive = this.zappyUnlocked;
      this.zappyTicks = ZappySpell.idleFloatPeriod;
      this.staffOfSkulls = equipment.isEquipped(HeroPack.STAFF_OF_SKULLS);
      // Staff of Skulls grants two shields, otherwise none.
      this.shields = this.staffOfSkulls ? 2 : (noShields);
      this.henryTheWise = equipment.isEquipped(HeroPack.HENRY_THE_WISE);
   }

   public final void tickScorers() {
      int size = this.scorers.size();

      for(int i = 0; i < size; ++i) {
         ((ComboTracker)this.scorers.get(i)).tickCombo();
      }

   }

   public final Caster onSpellCast(SpellType spell) {
      // Casting never blocks: with no charges the caster is flagged and a shield is used if one is
      // left; for example, charges 0 and shields 2 give a flagged caster and shields 1.
      boolean outOfCharges = this.charges <= 0;
      Caster caster = new Caster(outOfCharges);
      if (this.charges > 0) {
         --this.charges;
      } else if (this.shields > 0) {
         --this.shields;
      }

      this.castSpells.add(spell);
      this.game.getLevel().scheduleQuickCue();
      return caster;
   }

   public final List getActiveSpells() {
      return this.activeSpells;
   }

   public final List getBonusSpells() {
      return this.bonusSpells;
   }

   public final List getComboList() {
      return this.scorers;
   }

   public final void registerSpell(Spell target) {
      this.activeSpells.add(target);
      if (target.isBonus()) {
         this.bonusSpells.add(target);
      }

      this.game.getLevelView().addEntity(target);
   }

   public final void onSpellScored(Trackable source, Spell target) {
      this.activeSpells.remove(target);
      this.bonusSpells.remove(target);
      int points = target.getDamage();
      // Spells with no positive damage still leave the live lists but change no combo and no
      // score.
      if (points > 0) {
         // Combos are grouped by tracking id; the first score from a source creates its tracker
         // and appends it to scorers, which tickScorers steps.
         ComboTracker tracker = (ComboTracker)this.spellTotals.get(source.getTrackingId());
         if (tracker == null) {
            tracker = new ComboTracker(this.game);
            this.spellTotals.put(source.getTrackingId(), tracker);
            this.scorers.add(tracker);
         }

         tracker.addSpell(target);
         int count = tracker.getCount();
         // The multiplier is the combo count capped at 10: a 4th hit worth 20 gains 80 and a 12th
         // gains 200. Popup scale is 0.45 + 0.3·√multiplier, which is 1.05 at 4.
         int multiplier = Math.min(10, count);
         int gained = multiplier * points;
         String text = String.valueOf(gained);
         float popupScale = 0.45F + 0.3F * Mathf.sqrt(multiplier);
         this.game.getLevelView().addEntity(new ScorePopup(this.game, text, popupScale, comboBonus(count), (int)target.getPosition().x, (int)target.getPosition().y));
         this.scoreBase += gained;
         this.game.getLevel().scheduleQuickCue();
      }

   }

   /**
    * Grows by 0.1 per combo step and caps at 1.8 from combo 8: combo 1 gives round(1.1 × 0.66 ×
    * 30) = 22, and combo 8 or more gives 36.
    */
   public static int comboBonus(int combo) {
      return Math.round(Math.min(1.8F, 1.0F + 0.1F * (float)combo) * 0.66F * 30.0F);
   }

   public final void awardSpellBonus(int x, int y) {
      // Spends a charge for a flat 500 points, the same worth getTotalScore gives each unspent
      // charge.
      --this.charges;
      this.scoreBase += 500;
      this.game.getLevelView().addEntity(new ScorePopup(this.game, STAGE_DURATION_TEXT, 1.3F, comboBonus(1), x, y));
      this.game.getEffects().playSoundAlias("stage_spell_bonus.wav");
   }

   public final int getScore() {
      return this.scoreBase;
   }

   public final int getCharges() {
      return this.charges;
   }

   public final int getShields() {
      return this.shields;
   }

   public final int getTotalScore() {
      // Each charge left is worth 500, so scoreBase 1200 with 2 charges totals 2200.
      return this.scoreBase + this.charges * 500;
   }

   public final boolean isHenryTheWise() {
      return this.henryTheWise;
   }

   public final boolean hasStaffOfSkulls() {
      return this.staffOfSkulls;
   }

   public final boolean isZappyActive() {
      return this.zappyActive;
   }

   public final boolean isZappyUnlocked() {
      return this.zappyUnlocked;
   }

   public final void tickZappy() {
      // The countdown runs only while spells are live, so idle time does not use up Zappy.
      if (this.zappyActive && this.activeSpells.size() > 0) {
         --this.zappyTicks;
         if (this.zappyTicks <= 0) {
            this.endZappy();
         }
      }

   }

   public final void endZappy() {
      // Safe to call repeatedly; Zappy is hidden only on the first call.
      if (this.zappyActive) {
         this.game.getLevel().getBattlefield().getZappySpell().hide();
         this.zappyActive = false;
      }

   }

   public final boolean isFinished() {
      // With HENRY_THE_WISE equipped this never returns true.
      return this.charges <= 0 && this.shields <= 0 && !this.henryTheWise;
   }
}
