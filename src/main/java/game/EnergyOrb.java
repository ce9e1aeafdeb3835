/*
 * A spell that drifts left while spinning, lives for at most 240 ticks and draws itself as three
 * stacked images. The images are loaded once into static fields and shared by every orb. The scale
 * of one layer and the alpha of another pulse with two sine cycles that step advances. Once the
 * orb passes x 20 it reports itself as a threat. Exploding ends its lifetime and spawns a bolt and
 * an effect at its position.
 */
package game;

import app.geometry.Cycle;
import app.geometry.Mathf;
import app.geometry.SineCycle;
import app.geometry.Vector;
import app.texture.Image;
import app.graphics.QuadBatch;

public final class EnergyOrb extends Spell {
   /**
    * Lifetime in ticks; isAlive turns false once step has counted it down to zero.
    */
   private static final int MAX_ENERGY = Math.round(240.0F);
   private Cycle spinForward;
   private Cycle spinBackward;
   private static Image orbUnder;
   private static Image orbOver;
   private static Image orbShade;
   private int lifetime;

   public EnergyOrb(GameContext game, float x, float y) {
      super(game, x, y, true, game.getResourceManager().getObject("spells/over/energy_orb.poly"));
      this.spinForward = new SineCycle(90.0F, 0.4F, 0.6F, 15.0F);
      this.spinBackward = new SineCycle(-90.0F, 0.6F, 0.8F, 15.0F);
      // Only the first orb loads the images, and later orbs reuse the static ones.
      if (orbUnder == null) {
         orbUnder = game.getResourceManager().loadImage("spells/over/energy_orb_under.png");
         orbOver = game.getResourceManager().loadImage("spells/over/energy_orb_over.png");
         orbShade = game.getResourceManager().loadImage("spells/over/energy_orb_shade.png");
      }

      // setHealth also sets the max health, but getDamage is overridden here, so this value does
      // not change the damage the orb deals.
      this.setHealth(10);
      this.setDropsOnDeath(true);
      // cos 180 and sin 180 degrees give a velocity of about (-5, 0), so the orb moves left.
      this.setVelocity(Mathf.cosDeg(180.0F) * 5.0F, Mathf.sinDeg(180.0F) * 5.0F);
      this.setAngularVelocity(-16.0F);
      this.lifetime = MAX_ENERGY;
      // Replaces the frame id that the Spell constructor derived through setLevel(1). It is what
      // getDrawOrder and collectOverlaps hand out.
      this.setScoreValue(ResourceIds.makeTileId(9, this.getStartTick()));
      game.getEffects().addCombo(SoundPlayer.hitGroup, "energy_orb_release.wav");
   }

   @Override
   public final int getDamage() {
      return 50;
   }

   /**
    * Empty, so skipFrames has no visible effect on an orb.
    */
   @Override
   public final void advance() {
   }

   @Override
   public final void explode(Trackable source, float dirX, float dirY, DamageType type) {
      // Zeroing the lifetime makes isAlive false even if some health is left.
      this.lifetime = 0;
      this.game.getEffects().addCombo(SoundPlayer.splashGroup, "energy_orb_explosion.wav");
      this.game.getLevelView().addEntity(new ElectricBolt(this.game, source, this.getPosition().x, this.getPosition().y));
      this.game.getLevelView().addEntity(new EnergyOrbEffect(this.game, this.getPosition().x, this.getPosition().y));
   }

   @Override
   public final void step() {
      // Calls the physics step directly, so Spell.step's upright correction, push decay and stun
      // and slow countdowns never run for orbs.
      this.updateBase();
      --this.lifetime;
      Vector position = this.getPosition();
      if (position.x < 20.0F) {
         // Unlike Spell.step, this check uses the position alone rather than position plus minX,
         // and it ignores dropsOnDeath.
         this.game.getLevel().getLevelState().addThreat(this);
      }

      this.spinForward.advance();
      this.spinBackward.advance();
      if (SoundPlayer.focusRect.contains(position.x, position.y)) {
         this.game.getEffects().addVoice("energy_orb_swoosh_loop.wav", 10);
      }

   }

   @Override
   public final boolean isAlive() {
      return super.isAlive() && this.lifetime > 0;
   }

   @Override
   public final void renderOrb(float partialTick) {
      QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 0.85F);
      QuadBatch.pushMatrix();
      // Each layer is centred on the orb by translating back half its size.
      QuadBatch.translate(-orbUnder.halfWidth, -orbUnder.halfHeight);
      orbUnder.draw();
      QuadBatch.popMatrix();
      QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, 1.0F);
      QuadBatch.pushMatrix();
      // The backward cycle's value scales the middle layer, and the forward cycle's value becomes
      // the shade's alpha.
      QuadBatch.scale(this.spinBackward.valueAt(partialTick));
      QuadBatch.translate(-orbOver.halfWidth, -orbOver.halfHeight);
      orbOver.draw();
      QuadBatch.popMatrix();
      QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, this.spinForward.valueAt(partialTick));
      QuadBatch.pushMatrix();
      // the shade counter-rotates so it stays fixed while the orb spins
      QuadBatch.rotate(-this.getAngle() - this.getAngularVelocity() * partialTick);
      QuadBatch.translate(-orbShade.halfWidth, -orbShade.halfHeight);
      orbShade.draw();
      QuadBatch.popMatrix();
   }
}
