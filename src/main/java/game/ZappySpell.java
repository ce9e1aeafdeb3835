/*
 * Holds the companion's state, position and animations. tick advances the eye animation and the
 * float cycle, and draw places the face at the position offset by the cycle. hide clears the state
 * and, when the level reports a current threat, adds a LightningChain from the position to that
 * threat. A null state means hidden, so draw and hide do nothing until setState gives him a state
 * again.
 */
package game;

import app.geometry.Cycle;
import app.geometry.SineCycle;
import app.geometry.Vector;
import app.graphics.QuadBatch;

/**
 * Zappy, the companion floating beside the wizard. He zaps once a stage: when an enemy reaches the
 * hive, hide sends a silent chain from him through that invader and up to two enemies near it, and
 * he leaves. setState brings him back for the next stage.
 */
public final class ZappySpell {
   /**
    * Ticks Zappy keeps the stage going once the spells are used up, while enemies remain.
    */
   static int idleFloatPeriod = Math.round(300.0F);
   private GameContext game;
   /**
    * getPosition returns this vector itself, so a caller moves him by changing its fields.
    */
   private Vector position = new Vector();
   private MascotAnimation face;
   private Cycle floatCycle = new SineCycle(90.0F, -4.0F, 4.0F, 45.0F);
   private IdleState state;

   public ZappySpell(GameContext game) {
      this.game = game;
      this.face = new MascotAnimation(game);
   }

   public final Vector getPosition() {
      return this.position;
   }

   public final void setState(IdleState state) {
      this.state = state;
      // Resetting the cycle makes each return start the float from the beginning rather than from
      // where it stopped.
      this.floatCycle.reset();
   }

   public final void tick() {
      // Both animations advance whether or not he is shown.
      this.face.tickEyes();
      this.floatCycle.advance();
   }

   public final void draw(float alpha) {
      // Nothing is drawn once he has left.
      if (this.state != null) {
         QuadBatch.pushMatrix();
         QuadBatch.translate(this.position.x, this.position.y + this.floatCycle.valueAt(alpha));
         this.face.drawEmptyIcon();
         this.face.draw(alpha);
         QuadBatch.popMatrix();
      }
   }

   /**
    * Zaps the enemy at the hive, if there is one, and leaves. The zap hits at once, so the invader
    * is gone before the stage checks for it again.
    */
   public final void hide() {
      if (this.state != null) {
         this.state = null;
         Spell invader = this.game.getLevel().getLevelState().getCurrentThreat();
         if (invader != null) {
            this.game.getLevelView().addEntity(new LightningChain(this.game, new Caster(false), this.position.x, this.position.y, invader, 100, 3, true));
         }
      }
   }
}
