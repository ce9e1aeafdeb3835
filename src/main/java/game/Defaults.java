/*
 * Wasp enemy that follows a PathCurve from its start point, with 100 health and its death and
 * shout sounds. All of its movement is inherited from PathWalker, and advance adds nothing per
 * step.
 */
package game;

import app.geometry.Vector;

/**
 * The basic path enemy, a wasp with 100 health drawn with its poly's texture. The tinted variants
 * extend it.
 */
public class Defaults extends PathWalker {
   /**
    * A straight line to the left, 100 units a lap, so a walker on it keeps flying left.
    */
   private static final PathCurve DEFAULT_PATH = new PathCurve(Vector.fromPairs(0.0F, 0.0F, -100.0F, 0.0F, -200.0F, 0.0F), 0.01F, 100.0F);

   public Defaults(GameContext game, float x, float y) {
      // Placement without stage data uses the shared default path, offset 0, speed 2, variant 0
      // and score 0.
      this(game, x, y, defaultPath(), 0.0F, 2.0F, 0, 0);
   }

   public Defaults(GameContext game, float x, float y, PathCurve path, float pathOffset, float speed, int variant, int score) {
      // The wasp's shape is loaded through the resource manager on each construction, then handed
      // to PathWalker.
      super(game, game.getResourceManager().getObject("skeleton/wasp.poly"), x, y, path, pathOffset, speed);
      this.setHealth(100);
      this.setSounds("wasp_death_1.wav", "wasp_death_2.wav", "wasp_shout.wav");
   }

   /**
    * The path of walkers placed without stage data.
    */
   public static PathCurve defaultPath() {
      // Returns the one static instance, so every caller shares the same PathCurve object.
      return DEFAULT_PATH;
   }

   /**
    * The wasp has no animation.
    */
   @Override
   public void advance() {
   }
}
