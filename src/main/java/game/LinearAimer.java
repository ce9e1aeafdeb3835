/*
 * Base for spells aimed along a straight line: computeAim turns from the current angle toward the
 * target by at most maxAngleStep per call and reports this instance's fixed angle in result.y,
 * while updateEffect draws a spear guide of this instance's length.
 */
package game;

import app.geometry.Mathf;
import app.geometry.Vector;

public abstract class LinearAimer extends SpellType {
   private float length;
   private float angle;

   /**
    * Uses a guide length of 507.
    */
   public LinearAimer(int id, String name, float angle) { this(id, name, angle, 507.0F); }

   public LinearAimer(int id, String name, float angle, float length) {
      super(id, name);
      this.angle = angle;
      this.length = length;
   }

   @Override
   public final void computeAim(Vector origin, Vector target, float currentAngle, float maxAngleStep, Vector result) {
      float direction = Mathf.directionTo(origin, target);
      float delta = Mathf.wrapDegrees(direction - currentAngle);
      // Only the wrapped difference is clamped, so with a step of 5 and a difference of 20 the new
      // angle is the current angle plus 5.
      direction = Mathf.clamp(delta, -maxAngleStep, maxAngleStep);
      result.x = direction + currentAngle;
      result.y = this.angle;
   }

   @Override
   public final void updateEffect(GameContext game, float x, float y, float direction, float speed, float extra) {
      game.getLevel().getBattlefield().drawSpearGuide(x, y, direction, this.length, extra);
   }
}
