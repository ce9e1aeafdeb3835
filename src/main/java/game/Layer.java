/*
 * Bit constants, each a distinct power of two except ENEMY, which is FIXED | ROTATING = 3. A mask
 * of ENEMY | TERRAIN, 7, as MagmaBlob uses, selects both enemy kinds and the floor.
 */
package game;

/**
 * Category bits for Body.getLayer and the masks of getCollisionMask and the world queries. A pair
 * of bodies collides when one's mask has a bit of the other's type.
 */
public final class Layer {
   /** Enemies that keep upright. */
   public static final int FIXED = 1;
   /** Enemies that spin when hit. */
   public static final int ROTATING = 2;
   /** Every enemy, whatever its rotation. */
   public static final int ENEMY = FIXED | ROTATING;
   /** The floor. */
   public static final int TERRAIN = 4;
   /** Spells and effects in flight; no mask targets them. */
   public static final int PROJECTILE = 8;
   public static final int MENU = 16;
   public static final int HUD = 32;

   /**
    * No instances are made; only the constants are used.
    */
   private Layer() {
   }
}
