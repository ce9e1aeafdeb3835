package game;

/**
 * A lane enemy like AntGrunt that walks left at a steady speed, drawn with its poly's texture.
 */
public final class Berserker extends BaseSlideActor {
   private float speed;

   public Berserker(GameContext game, float x, int lane, float speed, int variant, int score) {
      super(game, x, -14, lane, game.getResourceManager().getObject("skeleton/berserker.poly"));
      this.speed = speed;
      this.setHealth(100);
      this.setSounds("berserker_death_1.wav", "berserker_death_2.wav", "berserker_shout.wav");
   }

   @Override
   public final float updateLayer() {
      return this.speed;
   }

   /**
    * The berserker has no animation.
    */
   @Override
   public final void computeRadius() {
   }
}
