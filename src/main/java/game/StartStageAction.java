/*
 * A Runnable that loads one chosen stage into the playing screen with the player's equipment
 * status, then switches the game state to PLAYING.
 */
package game;

final class StartStageAction implements Runnable {
   private ScreenManager screen;
   /**
    * The stage is fixed at construction, so running the action again loads the same stage.
    */
   private final GroupIndex stage;

   StartStageAction(ScreenManager screen, GroupIndex stage) {
      this.screen = screen;
      this.stage = stage;
   }

   @Override
   public final void run() {
      // On any exception, the state never becomes PLAYING. The error is logged and stage selection
      // reopens.
      try {
         StageScreen stageScreen = this.screen.playingScreen;
         // setStage takes both the stage and the current equipment status, and anything it throws
         // goes to the catch below.
         stageScreen.setStage(this.stage, this.screen.game.getEquipment().getStatus());

         // Reached only after setStage returns normally.
         ScreenManager.changeState(this.screen, GameState.PLAYING);
      } catch (Exception e) {
         ScreenManager.LOG.error("Failed to select stage", e);
         // This returns to stage selection in place of the stage that failed to load.
         this.screen.showStageSelect();
      }
   }
}
