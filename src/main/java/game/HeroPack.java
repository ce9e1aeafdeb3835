/*
 * Fixed catalogue of three purchasable packs, ordered by price; each constant carries a product
 * id, a display price, title, subtitle and description texts, a sound file name and its
 * speech-bubble lines.
 */
package game;

public enum HeroPack {
   ZAPPY("zappy", "$0.99", "Zappy", "Removes ads", "Zaps 3 enemies per stage", "zappy_bubble.wav", new String[][]{{"It's zapping time!"}, {"I can help!"}, {"I got your back buddy."}, {"Let's team up!"}}),
   STAFF_OF_SKULLS("staff_of_skulls", "$1.99", "Staff of Skulls", "Removes ads", "2 extra spells per stage", "staff_of_skulls_bubble.wav", new String[][]{{"Demolish your enemies", "with the Staff of Skulls."}, {"Unleash the power of", "this ancient weapon."}}),
   HENRY_THE_WISE("henry_the_wise", "$2.99", "Henry the Wise", "Removes ads", "Unlimited spells per stage", "henry_the_wise_bubble.wav", new String[][]{{"Unlock the secrets", "of antiquity."}, {"Master the wisdom", "of the ancients."}});

   /**
    * Cached once because values() returns a new array on every call.
    */
   public static final HeroPack[] ALL = values();
   public final String id;
   public final String price;
   public final String title;
   public final String subtitle;
   public final String description;
   public final String sound;
   /**
    * The outer array holds the bubbles and each inner array the lines of one bubble; here a bubble
    * has one or two lines.
    */
   public final String[][] bubbleLines;

   private HeroPack(String id, String price, String title, String subtitle, String description, String sound, String[][] bubbleLines) {
      this.id = id;
      this.price = price;
      this.title = title;
      this.subtitle = subtitle;
      this.description = description;
      this.sound = sound;
      this.bubbleLines = bubbleLines;
   }

}
