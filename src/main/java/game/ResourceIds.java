/*
 * Packs a slot and an index into one int: a fixed high byte per kind, the slot shifted left 16
 * bits and the index in the low bits; makeFrameId stores 2 - slot in place of slot.
 */
package game;

public final class ResourceIds {
   public static int makeFrameId(int slot, int index) {
      return 100663296 | 2 - slot << 16 | index;
   }

   public static int makeImageId(int slot, int index) {
      return 83886080 | slot << 16 | index;
   }

   public static int makeTileId(int slot, int index) {
      return 117440512 | slot << 16 | index;
   }
}
