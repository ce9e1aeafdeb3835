/*
 * Runs a hint as a tick-driven timeline. update starts it, reset advances it one tick and swaps
 * targets, animate draws the dashed arrow, and shift draws the bubble and the moving hand. Three
 * counters share the timing: timer drives the arrow fade and the appearance sound, loopTimer
 * repeats the hand cycle, and hintTimer counts down a change of target. Times in seconds are ticks
 * divided by 30.
 */
package game;

import app.font.BitmapFont;
import app.font.config.FontPresets;
import app.body.poly.TexturedPoly;
import app.geometry.Mathf;
import app.geometry.Vector;
import app.graphics.Color;
import app.graphics.QuadBatch;
import app.texture.Image;

/**
 * Base for tutorial hints. It draws a dashed arrow from the target's start to its end, plus a hand
 * moving from currentPosition to targetPosition, and the target's text in a speech bubble at its
 * anchorPosition. Subclasses supply the target and reset their own progress. When the target
 * changes, the old hint fades out over transitionTicks before the new one appears.
 */
public abstract class TutorialHint extends Component {
   /**
    * Ticks since the current target appeared; the arrow fades in between 0.5 and 1 second, and a
    * sound plays at tick 15.
    */
   private int timer;
   /**
    * Counts down from transitionTicks while the old hint fades; zero means no transition is
    * running.
    */
   private int hintTimer;
   /**
    * Hand loop position in ticks; it wraps from loopTicks back to loopRestartTicks.
    */
   private int loopTimer;
   private HintTarget currentTarget;
   private HintTarget previousTarget;
   private EaseCurve fadeIn;
   private EaseCurve fadeOut;
   private float dashFadeStart;
   private float dashFadeDuration;
   private float dashVisibleTime;
   private float handFadeStart;
   private float handFadeDuration;
   private float handVisibleTime;
   private float handFadeOutStart;
   private float handHiddenTime;
   private float handMoveStart;
   private float handMoveEnd;
   private int loopTicks;
   private int loopRestartTicks;
   private int transitionTicks;
   private Image dashTexture;
   private Image arrowTexture;
   private TexturedPoly handPoly;
   private BitmapFont handTexture;
   private SpeechBubble handAnimator;

   public TutorialHint(GameContext game) {
      super(game);
      // Both curves are passed to the speech bubble; update and reset restart them to fade the
      // bubble in or out.
      this.fadeIn = new EaseCurve(6.0F, 25.199999F, 2);
      this.fadeOut = new EaseCurve(6.0F, 18.0F, 2);
      this.dashFadeStart = 0.5F;
      this.dashFadeDuration = 0.5F;
      // Timeline in seconds: the dash fades in from 0.5 to 1.0, the hand fades in from 1.5 to 2.0,
      // moves from 2.25 to 3.25 and fades out from 3.5 to 4.0.
      this.dashVisibleTime = this.dashFadeStart + this.dashFadeDuration;
      this.handFadeStart = this.dashVisibleTime + 0.5F;
      this.handFadeDuration = 0.5F;
      this.handVisibleTime = this.handFadeStart + this.handFadeDuration;
      this.handFadeOutStart = this.handVisibleTime + 1.5F;
      this.handHiddenTime = this.handFadeOutStart + 0.5F;
      this.handMoveStart = this.handVisibleTime + 0.25F;
      this.handMoveEnd = this.handFadeOutStart - 0.25F;
      // 4.0 seconds gives 120 loop ticks. The restart point is round(1.0) * 30 = 30 ticks, so
      // repeats skip the first second, where the hand is invisible anyway.
      this.loopTicks = Math.round(this.handHiddenTime * 30.0F);
      this.loopRestartTicks = Math.round(Math.round(this.dashVisibleTime) * 30.0F);
      // Math.round(15.0F) gives 15 ticks, half a second at 30 ticks per second.
      this.transitionTicks = Math.round(15.0F);
      this.dashTexture = game.getResourceManager().loadImage("tutorial/dash.png");
      this.arrowTexture = game.getResourceManager().loadImage("tutorial/dash_arrow.png");
      this.handPoly = game.getResourceManager().getObject("tutorial/hand.poly");
      this.handTexture = game.getResourceManager().loadFont(FontPresets.ARIAL_20);
      this.handAnimator = new SpeechBubble(game, this.handTexture);
   }

   @Override
   public final void update() {
      // Subclass progress is cleared before findTarget, so the first target reflects the fresh
      // state.
      this.resetProgress();
      this.timer = 0;
      this.hintTimer = 0;
      this.loopTimer = 0;
      this.currentTarget = this.findTarget();
      this.previousTarget = this.currentTarget;
      // timer was just zeroed, so only the target decides: with a target the bubble curves run
      // from 0 to 1, and without one they stay at 0.
      if (this.timer == 0 && this.currentTarget != null) {
         this.fadeIn.reset(0.0F, 1.0F);
         this.fadeOut.reset(0.0F, 1.0F);
      } else {
         this.fadeIn.reset(0.0F, 0.0F);
         this.fadeOut.reset(0.0F, 0.0F);
      }

   }

   @Override
   public void reset() {
      HintTarget target = this.findTarget();
      // A changed target starts a 15-tick transition, and if a hint was showing, the bubble curves
      // reverse from 1 to 0 with their velocity cleared. Another change during the transition
      // restarts the countdown.
      if (this.previousTarget != target) {
         this.previousTarget = target;
         this.hintTimer = this.transitionTicks;
         if (this.currentTarget != null) {
            this.fadeIn.reset(1.0F, 0.0F);
            this.fadeOut.reset(1.0F, 0.0F);
            this.fadeIn.scaleVelocity(0.0F);
            this.fadeOut.scaleVelocity(0.0F);
         }
      }

      // the new target takes over once the old hint has faded out
      if (this.hintTimer > 0) {
         --this.hintTimer;
         if (this.hintTimer == 0) {
            // The switch uses the target found on that tick; a null target leaves the bubble
            // curves where they were.
            this.currentTarget = target;
            this.timer = 0;
            this.loopTimer = 0;
            if (this.timer == 0 && this.currentTarget != null) {
               this.fadeIn.reset(0.0F, 1.0F);
               this.fadeOut.reset(0.0F, 1.0F);
            }
         }
      }

      ++this.timer;
      // Plays only for targets with a start position, the ones that draw an arrow.
      if (this.currentTarget != null && this.timer == 15 && this.currentTarget.startPosition != null) {
         this.getGame().getEffects().playSoundAlias("instruction_appear.wav");
      }

      ++this.loopTimer;
      if (this.loopTimer > this.loopTicks) {
         this.loopTimer = this.loopRestartTicks;
      }

      this.fadeIn.advance();
      this.fadeOut.advance();
   }

   @Override
   public final void animate(float partialTick) {
      if (this.currentTarget != null) {
         Vector start = this.currentTarget.startPosition;
         Vector end = this.currentTarget.endPosition;
         // Arrow timing uses timer, which only restarts on a target switch, so the arrow stays
         // once it has faded in.
         float seconds = ((float)this.timer + partialTick) / 30.0F;
         float transitionAlpha;
         if (this.hintTimer > 0) {
            // Fades linearly from 1 to 0 as hintTimer runs down; hintTimer 9 with partialTick 0.5
            // gives 8.5 / 15, about 0.57.
            transitionAlpha = Mathf.remap((float)this.hintTimer - partialTick, 0.0F, (float)this.transitionTicks, 0.0F, 1.0F);
         } else {
            transitionAlpha = 1.0F;
         }

         float dashAlpha;
         if (seconds < this.dashFadeStart) {
            dashAlpha = 0.0F;
         } else if (seconds < this.dashVisibleTime) {
            dashAlpha = Mathf.remap(seconds, this.dashFadeStart, this.dashVisibleTime, 0.0F, 1.0F);
         } else {
            dashAlpha = 1.0F;
         }

         QuadBatch.setColorScaled(Color.BLACK, transitionAlpha * dashAlpha);
         if (start != null) {
            QuadBatch.pushMatrix();
            // Starts at the start point, centred vertically on the dash, turned toward the end
            // point and moved 3 units along the line.
            QuadBatch.translate(start.x, start.y - this.dashTexture.halfHeight);
            QuadBatch.rotate(Mathf.directionTo(start, end));
            QuadBatch.translateX(3.0F);
            // Dashes sit 1.9 widths apart. Width 10 gives spacing 19, and a 100-unit line gives
            // ceil(5.26) - 1 = 5 dashes, leaving room for the arrow head.
            int spacing = Math.round((float)this.dashTexture.getWidth() * 1.9F);
            int dashCount = (int)Math.ceil((double)(Mathf.distance(start, end) / (float)spacing)) - 1;

            for(int index = 0; index < dashCount; ++index) {
               this.dashTexture.draw();
               QuadBatch.translateX((float)spacing);
            }

            // The arrow head is drawn after the last dash, shifted 6 units on y.
            QuadBatch.translateY(-6.0F);
            this.arrowTexture.draw();
            QuadBatch.popMatrix();
         }

      }
   }

   @Override
   public final void shift(float partialTick) {
      // The text bubble is drawn for every target; the hand only while the target is marked visible.
      if (this.currentTarget != null) {
         // Both fade curves are sampled at the same partialTick and passed to the bubble with the
         // target's lines.
         this.handAnimator.drawBubble(this.currentTarget.anchorPosition.x, this.currentTarget.anchorPosition.y, this.fadeIn.sample(partialTick), this.fadeOut.sample(partialTick), this.currentTarget.lines);
      }

      if (this.currentTarget != null && this.currentTarget.visible) {
         // Hand timing uses loopTimer, so the hand cycle repeats while the arrow stays.
         float seconds = ((float)this.loopTimer + partialTick) / 30.0F;
         float handAlpha;
         if (seconds < this.handFadeStart) {
            handAlpha = 0.0F;
         } else if (seconds < this.handVisibleTime) {
            handAlpha = Mathf.remap(seconds, this.handFadeStart, this.handVisibleTime, 0.0F, 1.0F);
         } else if (seconds < this.handFadeOutStart) {
            handAlpha = 1.0F;
         } else if (seconds < this.handHiddenTime) {
            handAlpha = Mathf.remap(seconds, this.handFadeOutStart, this.handHiddenTime, 1.0F, 0.0F);
         } else {
            handAlpha = 0.0F;
         }

         Vector from = this.currentTarget.currentPosition;
         Vector to = this.currentTarget.targetPosition;
         float progress;
         if (seconds < this.handMoveStart) {
            progress = 0.0F;
         } else if (seconds < this.handMoveEnd) {
            progress = Mathf.remap(seconds, this.handMoveStart, this.handMoveEnd, 0.0F, 1.0F);
         } else {
            progress = 1.0F;
         }

         // Squaring gives an ease-in: halfway through the move, progress 0.5 becomes 0.25.
         progress *= progress;
         float transitionAlpha;
         if (this.hintTimer > 0) {
            transitionAlpha = Mathf.remap((float)this.hintTimer - partialTick, 0.0F, (float)this.transitionTicks, 0.0F, 1.0F);
         } else {
            transitionAlpha = 1.0F;
         }

         // transitionAlpha is squared here, so during a target switch the hand fades faster than
         // the arrow.
         QuadBatch.setColorScaled(Color.WHITE, handAlpha * transitionAlpha * transitionAlpha);
         QuadBatch.pushMatrix();
         QuadBatch.translate(Mathf.lerp(progress, from.x, to.x), Mathf.lerp(progress, from.y, to.y));
         this.handPoly.getTexture().draw();
         QuadBatch.popMatrix();
      }

   }

   /**
    * Called from update before findTarget to clear subclass state.
    */
   public abstract void resetProgress();

   /**
    * Called at start and on every reset tick; returning a different reference than last time
    * starts a transition.
    */
   public abstract HintTarget findTarget();
}
