/*
 * Base for enemies that move along a PathCurve. The constructor wraps a start offset into the
 * curve's length, and step turns the next stretch of curve into a velocity before handing over to
 * Spell.step. The speed can be changed, zeroed and restored while the walker keeps its place, and
 * travelled grows by the speed on every moving tick. The two static scratch vectors are shared by
 * every instance and hold points only within one step call.
 */
package game;

import app.body.poly.TexturedPoly;
import app.geometry.Vector;

/**
 * An enemy that follows a PathCurve from wherever it stands. Each tick it is on its path it
 * advances speed units along the curve and takes the step between the two curve points as its
 * velocity, so a knock-back, a bob or a later setPosition shifts the rest of the path with it.
 * Past the curve's length the path starts over, moved on by the curve's delta.
 */
public abstract class PathWalker extends Spell {
   /**
    * Half-period in ticks of the walkers' idle sine cycles and the period they hand to skipFrames.
    * 25.5 is AntGrunt's cycle at speed 1.
    */
   public static final float DEFAULT_SPEED = 0.85F * 30.0F;
   /**
    * Scratch points for step.
    */
   private static final Vector from = new Vector();
   private static final Vector to = new Vector();
   /**
    * Only read, never replaced, after construction.
    */
   private PathCurve path;
   /**
    * Position along the path; after each step it stays in 0 up to the length whenever the length
    * is positive.
    */
   private float distance;
   /**
    * Distance added on each moving tick; stop sets it to 0.
    */
   private float speed;
   /**
    * The constructor's speed, which restart restores.
    */
   private float startSpeed;
   /**
    * Grows by speed on every tick the walker moves, and is never wrapped or reset.
    */
   private float travelled;
   /**
    * True while the walker is off its path: stunned, slowed or sliding after a push. stop() does not
    * set it.
    */
   protected boolean stopped;

   public PathWalker(GameContext game, TexturedPoly sprite, float x, float y, PathCurve path, float pathOffset, float speed) {
      super(game, x, y, true, sprite);
      this.setDropsOnDeath(true);
      this.path = path;
      this.speed = speed;
      this.startSpeed = speed;
      // The offset may be any distance along the path, negative ones included.
      float length = path.getLength();
      // Example: with length 100, an offset of -30 gives (-30 + 100) % 100 = 70 and an offset of
      // 250 gives 50. A zero-length path always starts at 0.
      this.distance = length > 0.0F ? (pathOffset % length + length) % length : 0.0F;
   }

   @Override
   public void step() {
      // Recomputed every tick from active and animating, so it never carries over from an earlier
      // tick.
      this.stopped = !this.active || this.animating;
      if (!this.stopped) {
         this.advance();
         PathCurve path = this.path;
         float length = path.getLength();
         // pointAt is given the distance scaled by the path's own speed factor, both here and for
         // the end point.
         path.pointAt(this.distance * path.getSpeed(), from);
         this.distance += this.speed;
         this.travelled += this.speed;
         float shiftX = 0.0F;
         float shiftY = 0.0F;
         // Each lap moves the path on by its delta; a closed loop has none and stays in place.
         while (length > 0.0F && this.distance >= length) {
            // Example: with length 100, distance 95 and speed 10, the distance becomes 105 and
            // then 5, with one delta added to the shift.
            this.distance -= length;
            shiftX += path.getDeltaX();
            shiftY += path.getDeltaY();
         }

         path.pointAt(this.distance * path.getSpeed(), to);
         // The velocity is the chord between the two points plus the lap shift, so a wrap gives
         // the same step as an unbroken path.
         this.getVelocity().setXY(to.x - from.x + shiftX, to.y - from.y + shiftY);
      }

      // Runs on every tick. While stopped, the velocity is left as whatever else last set it.
      super.step();
   }

   public final void setSpeed(float speed) {
      this.speed = speed;
   }

   /**
    * Holds the walker at its place on the path until setSpeed or restart.
    */
   public final void stop() {
      this.speed = 0.0F;
   }

   /**
    * Resumes at the speed it was built with.
    */
   public final void restart() {
      this.speed = this.startSpeed;
   }

   /**
    * The distance walked along the path so far, at whatever speeds.
    */
   public final float distanceTraveled() {
      return this.travelled;
   }
}
