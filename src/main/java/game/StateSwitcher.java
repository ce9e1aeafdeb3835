/*
 * Picks a tutorial or challenge component by the current stage id and forwards lifecycle calls to
 * it, using an idle state for any other stage. enterState must run first, because exitState,
 * updateState and drawState call the current component without a null check. The stage mapping is
 * built once in the constructor.
 */
package game;

import java.util.HashMap;
import java.util.Map;

public final class StateSwitcher {
   private GameContext game;
   private Component idleState;
   private Map states;
   private Component current;

   public StateSwitcher(GameContext game) {
      this.game = game;
      this.idleState = new EmptyState(this, game);
      this.states = new HashMap();
      // Keys must equal GroupIndex.getId() exactly. Any other stage falls back to the idle state.
      this.states.put("1-1", new FireballTutorial(game));
      this.states.put("1-2", new AimHint(game));
      this.states.put("1-3", new MaxComboChallenge(game));
      this.states.put("1-9", new LightningTutorialScreen(game));
      this.states.put("1-18", new TutorialScreen(game));
      this.states.put("1-20", new BiggerCombosChallenge(game));
   }

   public final boolean hasCustomState() {
      // Also true before enterState has run, because current is then null and so differs from
      // idleState.
      return this.current != this.idleState;
   }

   public final void enterState() {
      GroupIndex stage = this.game.getLevel().getStage();
      this.current = (Component)this.states.get(stage.getId());
      if (this.current == null) {
         this.current = this.idleState;
      }

      // The chosen component's update runs once on entry; for a TutorialHint this resets its
      // timers and picks the first target.
      this.current.update();
   }

   public final void exitState() {
      this.current.reset();
   }

   public final void updateState(float partialTick) {
      this.current.animate(partialTick);
   }

   public final void drawState(float partialTick) {
      this.current.shift(partialTick);
   }
}
