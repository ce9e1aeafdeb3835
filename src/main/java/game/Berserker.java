/*
 * Builds a Rhino under the berserker key from the given position, lane and speed.
 */
package game;

/**
 * The fast lane enemy: a rhino of its own look and sounds.
 */
public final class Berserker extends Rhino {

   public Berserker(GameContext game, float x, int lane, float speed, int variant, int score) {
      super(game, x, lane, speed, "berserker");
   }
}
