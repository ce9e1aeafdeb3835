/*
 * Lane enemy built on BaseSlideActor, with a fixed speed and 100 health. The public constructor
 * always uses the name rhino, while the package constructor takes any name and loads its poly and
 * three sounds from it. getSpeed returns the stored speed, and advance does nothing.
 */
package game;

/**
 * A lane enemy like AntGrunt that walks left at a steady speed, drawn with its poly's texture.
 */
public class Rhino extends BaseSlideActor {
   private float speed;

   public Rhino(GameContext game, float x, int lane, float speed, int variant, int score) {
      // Delegates with the name rhino, which loads skeleton/rhino.poly and the three rhino sounds.
      this(game, x, lane, speed, "rhino");
   }

   /**
    * A lane walker of another kind: its poly is skeleton/<name>.poly and its sounds are
    * <name>_death_1, _death_2 and _shout.
    */
   Rhino(GameContext game, float x, int lane, float speed, String name) {
      super(game, x, -14, lane, game.getResourceManager().getObject("skeleton/" + name + ".poly"));
      this.speed = speed;
      this.setHealth(100);
      this.setSounds(name + "_death_1.wav", name + "_death_2.wav", name + "_shout.wav");
   }

   @Override
   public final float getSpeed() {
      return this.speed;
   }

   /**
    * Rhinos and berserkers have no animation.
    */
   @Override
   public final void advance() {
   }
}
