/*
 * Level ratings, each with a display label and a star count; LOCKED and UNBEATEN share label "0"
 * and zero stars, and HEROIC gives 4.
 */
package game;

public enum StarRating {
   LOCKED("0", 0),
   UNBEATEN("0", 0),
   ONE_STAR("1", 1),
   TWO_STAR("2", 2),
   THREE_STAR("3", 3),
   HEROIC("4", 4);

   private final String label;
   private final int stars;

   private StarRating(String label, int stars) {
      this.label = label;
      this.stars = stars;
   }

   public final String getLabel() {
      return this.label;
   }

   public final int getStars() {
      return this.stars;
   }
}
