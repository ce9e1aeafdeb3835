/*
 * Base for projectile spells: computeAim writes a firing angle to result.x and a turn rate to
 * result.y, starting from a base rate of 19, and updateEffect draws a circle guide at the given
 * point shifted by this instance's offset.
 */
package game;

import app.geometry.Mathf;
import app.geometry.Vector;

public abstract class ProjectileAimer extends SpellType {
   private float offsetX;
   private float offsetY;
   private float turnRate;

   public ProjectileAimer(int id, String name) {
      super(id, name);
      this.turnRate = 19.0F;
   }

   /**
    * Before the first call both offsets are 0; after it the guide is shifted 57 along y.
    */
   public final void resetOffset() {
      this.offsetX = 0.0F;
      this.offsetY = 57.0F;
   }

   @Override
   public final void computeAim(Vector origin, Vector target, float currentAngle, float angleStep, Vector result) {
      float dx = target.x - origin.x;
      float dy = target.y - origin.y;
      // targets closer than 10 keep the current angle
      if(Mathf.sqrt(dx * dx + dy * dy) < 10.0F) {
         result.x = currentAngle;
         result.y = this.turnRate;
      } else {
         float aimAngle = Mathf.angle(dx, dy);
         float rate = this.turnRate;
         // Only when the current angle is exactly 90 or -90 is the aim limited to angleStep around
         // it; otherwise the raw angle is kept and only the rate can change.
         if(currentAngle != 90.0F && currentAngle != -90.0F) {
            float wrapped;
            if(!(aimAngle < -180.0F) && !(aimAngle > 180.0F)) {
               wrapped = aimAngle;
            } else {
               wrapped = Mathf.wrapDegrees(aimAngle);
            }

            if(wrapped > 50.0F && wrapped < 130.0F) {
               // Between 50 and 130 the rate scales by 0.75 + |90 - a| * 0.00625: at 90 it is 19 *
               // 0.75 = 14.25, and at 50 or 130 it is back to 19.
               rate *= Math.abs(90.0F - wrapped) * 0.025F * 0.25F + 0.75F;
            }
         } else {
            aimAngle = Mathf.clamp(Mathf.wrapDegrees(aimAngle - currentAngle), -angleStep, angleStep) + currentAngle;
         }

         result.x = aimAngle;
         result.y = rate;
      }
   }

   @Override
   public void updateEffect(GameContext game, float x, float y, float angle, float speed, float extra) {
      game.getLevel().getBattlefield().drawCircleGuide(this.offsetX + x, this.offsetY + y, angle, speed);
   }
}
