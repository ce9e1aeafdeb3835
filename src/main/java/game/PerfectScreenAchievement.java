/*
 * Describes a per-screen achievement whose id, title and text come from a ChunkId's group id and
 * its block number plus one.
 */
package game;

public final class PerfectScreenAchievement extends Achievement {
   private ChunkId screen;
   private int levelNumber;

   public PerfectScreenAchievement(ChunkId screen) {
      this.screen = screen;
      // The block number is zero-based, so block 0 in a group with id 2 gives the id
      // perfect_screen_2_1 and the title "Screen 2-1 Perfect".
      this.levelNumber = screen.getBlockNumber() + 1;
   }

   public final ChunkId getScreen() {
      return this.screen;
   }

   @Override
   public final String getId() {
      return "perfect_screen_" + this.screen.getGroup().getId() + "_" + this.levelNumber;
   }

   @Override
   public final String getTitle() {
      return "Screen " + this.screen.getGroup().getId() + "-" + this.levelNumber + " Perfect";
   }

   @Override
   public final String getDescription() {
      // Reads on into getDetail() as one sentence.
      return "3-honeycomb completed all";
   }

   @Override
   public final String getDetail() {
      return "levels in world " + this.screen.getGroup().getId() + " screen " + this.levelNumber;
   }
}
