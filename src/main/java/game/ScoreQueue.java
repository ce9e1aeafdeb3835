/*
 * Holds spells scheduled for release to the stage session, along with a running score. Each
 * scheduled slot stores the score at scheduling time as its index, and advanceBeat releases slots
 * in order once the beat count passes that index.
 */
package game;

import java.util.ArrayList;
import java.util.List;

public final class ScoreQueue {
   private int nextIndex;
   private List pending;
   private GameContext game;
   private int beatCount;
   private int score;

   public ScoreQueue(GameContext game) {
      this.game = game;
      this.pending = new ArrayList();
   }

   public final void reset() {
      this.beatCount = this.score = this.nextIndex = 0;
      this.pending.clear();
   }

   /**
    * Scales a fractional amount by 30 and rounds: 0.5 adds 15.
    */
   public final void addScore(float amount) {
      this.score += Math.round(30.0F * amount);
   }

   public final void addScore(int amount) {
      this.score += amount;
   }

   public final int getScore() {
      return this.score;
   }

   public final void schedule(Spell target) {
      this.pending.add(new TargetSlot(this, this.score, target));
   }

   public final void advanceBeat() {
      ++this.beatCount;

      // Stops at the first slot not yet due, so later slots wait even when their index is already
      // lower; nextIndex never moves back except in reset.
      for(int size = this.pending.size(); this.nextIndex < size && ((TargetSlot)this.pending.get(this.nextIndex)).index < this.beatCount; ++this.nextIndex) {
         Spell target = ((TargetSlot)this.pending.get(this.nextIndex)).target;
         this.game.getLevel().getLevelState().getSession().registerSpell(target);
      }

   }

   public final int pendingCount() {
      return this.pending.size() - this.nextIndex;
   }

   /**
    * Lists every scheduled target, including ones already released.
    */
   public final List getQueuedItems() {
      ArrayList items = new ArrayList(this.pending.size());

      for(int i = 0; i < this.pending.size(); ++i) {
         items.add(((TargetSlot)this.pending.get(i)).target);
      }

      return items;
   }
}
