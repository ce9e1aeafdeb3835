package game;

/**
 * A lane enemy like AntGrunt that walks left at a steady speed, drawn with its poly's texture.
 */
public final class Rhino extends BaseSlideActor {
   private float speed;

   public Rhino(GameContext game, float x, int lane, float speed, int variant, int score) {
      super(game, x, -14, lane, game.getResourceManager().getObject("skeleton/rhino.poly"));
      this.speed = speed;
      this.setHealth(100);
      this.setSounds("rhino_death_1.wav", "rhino_death_2.wav", "rhino_shout.wav");
   }

   @Override
   public final float updateLayer() {
      return this.speed;
   }

   /**
    * The rhino has no animation.
    */
   @Override
   public final void computeRadius() {
   }
}
