/*
 * Base for spell kinds. Each kind registers itself under an int id in a static map when it is
 * constructed, so fromId can find it later; fromId returns null for an id that was never
 * registered.
 */
package game;

import app.geometry.Vector;
import java.util.HashMap;
import java.util.Map;

public abstract class SpellType {
   private static final Map registry = new HashMap();
   private String name;
   private String iconPath;

   public static SpellType fromId(int id) {
      return (SpellType)registry.get(id);
   }

   public SpellType(int id, String name) {
      this.name = name;
      // A duplicate id throws before the icon path is set or the map is changed, so the first
      // registration stays in place.
      if (registry.containsKey(id)) {
         throw new IllegalArgumentException("Duplicate id: " + id + " for " + name + " and " + ((SpellType)registry.get(id)).name);
      } else {
         // The icon path lowercases the name and turns each run of whitespace into one underscore,
         // so "Grass Blade" becomes spell_icons/grass_blade.png.
         this.iconPath = "spell_icons/" + name.toLowerCase().replaceAll("\\s+", "_") + ".png";
         registry.put(id, this);
      }
   }

   public abstract void updateEffect(GameContext game, float x, float y, float targetX, float targetY, float amount);

   public abstract void castEffect(GameContext game, Caster caster, float x, float y, float targetX, float targetY);

   public abstract void computeAim(Vector from, Vector to, float currentAngle, float maxAngleStep, Vector out);

   public final String getIconPath() {
      return this.iconPath;
   }
}
