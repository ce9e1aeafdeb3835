/*
 * Counts the spells added to a combo and, from the fourth one on, arms a countdown that tickCombo
 * lowers once per call. Each further spell restarts the countdown at its own position, so the
 * bonus appears only after the last spell in the run. When the countdown reaches zero, a floating
 * ComboText showing the count is placed at that rounded position and a bonus sound plays.
 */
package game;

import app.geometry.Mathf;
import app.geometry.Vector;
import java.util.ArrayList;
import java.util.List;

public final class ComboTracker {
   /**
    * Math.round(2.1F) is 2, so every countdown is two ticks longer than the bonus value.
    */
   private static final int COMBO_DELAY = Math.round(2.1F);
   private List spells;
   private int comboX;
   private int comboY;
   private int comboTimer;
   private GameContext game;

   public ComboTracker(GameContext game) {
      this.spells = new ArrayList();
      this.game = game;
   }

   public final void addSpell(Spell spell) {
      this.spells.add(spell);
      // combos of four or more spells show a bonus once the timer runs out
      if (this.getCount() >= 4) {
         Vector position = spell.getPosition();
         this.comboX = Math.round(position.x);
         this.comboY = Math.round(position.y);
         // Reassigned on every add from the fourth on, so a steady stream of spells keeps pushing
         // the text back.
         this.comboTimer = StageSession.comboBonus(this.getCount()) + COMBO_DELAY;
      }

   }

   public final int getCount() {
      return this.spells.size();
   }

   public final void tickCombo() {
      // Because of the pre-decrement, the text fires on the call that takes the timer from 1 to 0;
      // a timer already at zero stays idle.
      if (this.comboTimer > 0 && --this.comboTimer == 0) {
         int count = this.getCount();
         // Scale grows with the square root of the count, capped at 10. Count 4 gives 0.45 + 0.23
         // * 2 = 0.91, and count 10 or more gives about 1.18; duration for count 4 is 0.3 + 0.232
         // = 0.532.
         float scale = 0.45F + 0.23F * Mathf.sqrt(Math.min(count, 10));
         float duration = 0.3F + 0.058F * (float)Math.min(count, 10);
         this.game.getLevelView().addEntity(new ComboText(this.game, String.valueOf(count), scale, this.comboX, this.comboY, duration));
         this.game.getEffects().playSoundAlias("combo_bonus.wav");
      }

   }
}
