/*
 * Decides whether to show the rate prompt and records the player's answer. The show state is
 * loaded once in the constructor from a file with a backup, and a new tracker is used when neither
 * file can be read. The prompt qualifies only while the state is still not yet shown and the stage
 * is far enough into its world. Both methods log analytics with play time in seconds and the stage
 * id. Recording an answer saves the state.
 */
package game;

import app.util.Analytics;
import app.util.FileSystems;
import app.xml.Cipher;
import app.xml.XmlFiles;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RateDialog {
   private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(RateDialog.class);
   private static final File shareFile = FileSystems.resolvePath("config/share.txt");
   private static final File backupFile = FileSystems.resolvePath("config/share.bak");
   private GameContext game;
   private Cipher saveContext;
   private ShowStateTracker shareLog;

   public RateDialog(GameContext game, Cipher cipher) {
      this.game = game;
      this.saveContext = cipher;
      this.shareLog = (ShowStateTracker)XmlFiles.readWithBackup(backupFile, shareFile, ShowStateTracker.SERIALIZER, this.saveContext);
      if (this.shareLog == null) {
         this.shareLog = new ShowStateTracker();
      }

   }

   /**
    * Logs a rateDialogShown event when it returns true but stores nothing, so it keeps returning
    * true until recordRateChoice saves an answer.
    */
   public final boolean shouldShowRateDialog() {
      boolean shown = true;
      GroupIndex stage = this.game.getLevel().getStage();
      boolean eligible;
      if (this.shareLog.getShowState() == ClickState.NOT_YET_SHOWN) {
         eligible = true;
      } else {
         eligible = false;
      }

      int world = stage.getWorld();
      // zero-based position of the stage within its world
      int stageIndex = stage.getStageNumber() - 1 & 15;
      // World 1 needs index 12 or more (stage 13 onward), later worlds need 10 or more (stage 11
      // onward). The & 15 wraps the index into 0..15, so stage 17 gives index 0.
      if (eligible && (world == 1 && stageIndex >= 12 || world > 1 && stageIndex >= 10)) {
         eligible = true;
      } else {
         eligible = false;
      }

      if (eligible) {
         Map params = new LinkedHashMap();
         // Elapsed ticks divided by 30 and rounded gives seconds, for example 5400 ticks logs 180.
         params.put("playTimeSeconds", String.valueOf(Math.round(this.game.getProgress().getElapsed() / 30.0F)));
         params.put("stage", stage.getId());
         Analytics.logEvent("rateDialogShown", params);
      } else {
         shown = false;
      }

      return shown;
   }

   public final void recordRateChoice(ClickState answer) {
      Map params = new LinkedHashMap();
      params.put("playTimeSeconds", String.valueOf(Math.round(this.game.getProgress().getElapsed() / 30.0F)));
      params.put("stage", this.game.getLevel().getStage().getId());
      params.put("choice", answer.toString());
      Analytics.logEvent("rateDialogClicked", params);
      // The in-memory state changes before the save, so a failed write still stops the prompt for
      // the rest of this session.
      this.shareLog.setShowState(answer, this.game.getProgress().getElapsed());

      try {
         XmlFiles.writeObject(backupFile, shareFile, this.shareLog, ShowStateTracker.SERIALIZER, this.saveContext);
      } catch (Exception e) {
         log.error("Failed to save shareLog", e);
      }

      // Only a yes answer hands the store link to the display info value.
      if (answer == ClickState.CLICKED_YES) {
         LibraryWrapper.getDisplayInfo().setValue("market://details?id=com.example.game");
      }

   }
}
