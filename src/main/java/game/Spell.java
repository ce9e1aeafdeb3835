/*
 * Base class for physics bodies that can be hit, stunned, slowed, pushed and destroyed. Each step
 * eases the rotation back to upright and decays push motion while animating. It then reports the
 * body as a threat near the left edge, counts down stun and slow, and finally runs the physics
 * step. applyHit subtracts damage and, on death, scores the spell, plays a sound and calls
 * explode, which subclasses may override. Drawing interpolates position and angle by partialTick,
 * and it holds the body still while it is stunned or slowed.
 */
package game;

import app.body.ContactListener;
import app.body.PhysicsBody;
import app.body.poly.TexturedPoly;
import app.geometry.Bounds;
import app.geometry.Mathf;
import app.geometry.Vector;
import app.graphics.Color;
import app.graphics.QuadBatch;

public abstract class Spell extends PhysicsBody {
   /**
    * One-element flag array handed to the trail effect for non-rotating spells.
    */
   private static final boolean[] ENABLED_FLAG = new boolean[]{true};
   private String idleSoundName;
   private String destroySoundName;
   public boolean active;
   public boolean animating;
   private boolean stunned;
   private int stunTicks;
   private boolean slowed;
   private int slowTicks;
   /**
    * minX is the leftmost vertex x and maxY the highest vertex y, both kept up to date by
    * setVertices; the threat check and getYAt use them.
    */
   private float minX;
   private float maxY;
   private boolean dropsOnDeath;
   private int renderLayer;
   private int renderOrder;
   private int frameId;
   private int level;
   private String hitSoundName;
   /**
    * Starts at 9999 so the constructor copies it into health and lives; subclasses such as
    * EnergyOrb replace it with setHealth.
    */
   private int maxHealth = 9999;
   private int health;
   private int lives;
   private boolean attackable;
   private float rotationSmoothing;
   private float rotationLimit;
   private float rotationBound;
   private float boostFactor;
   GameContext game;
   private int startTick;
   private TexturedPoly sprite;
   private boolean rotating;

   public final PhysicsBody self() {
      return this;
   }

   public Spell(GameContext game, float x, float y, boolean rotating, TexturedPoly sprite) {
      super(sprite.getVertices(), true);
      this.health = this.maxHealth;
      this.lives = this.health;
      this.attackable = true;
      this.rotationSmoothing = 2.0F;
      // With smoothing 2, rotationLimit is sqrt(180), about 13.42, and rotationBound is about
      // 26.83. step treats spin above a third of that, about 8.94 degrees per tick, as too fast.
      this.rotationLimit = Mathf.sqrt(360.0F / this.rotationSmoothing);
      this.rotationBound = this.rotationLimit * this.rotationSmoothing;
      this.boostFactor = 1.0F;
      this.game = game;
      // startTick comes from the game's seed and feeds into every frame id.
      this.startTick = game.getSeed();
      this.sprite = sprite;
      this.setPosition(x, y);
      this.setInertia(this.getInertia() * 0.1F);
      this.rotating = rotating;
      // setLevel calls updateLayer again and derives the frame id; updateActive starts the spell
      // active because neither stun nor slow is set.
      this.updateLayer();
      this.setLevel(1);
      this.updateActive();
   }

   @Override
   public final void setVertices(Vector[] vertices) {
      // Scans every vertex for minX and maxY, so an empty array would fail on the first element.
      super.setVertices(vertices);
      this.minX = vertices[0].x;
      this.maxY = vertices[0].y;

      for(int index = 1; index < vertices.length; ++index) {
         Vector vertex = vertices[index];
         float vertexX = vertex.x;
         float vertexY = vertex.y;
         if (vertexX < this.minX) {
            this.minX = vertexX;
         }

         if (vertexY > this.maxY) {
            this.maxY = vertexY;
         }
      }

   }

   public float getXAt(float partialTick) {
      return this.getPosition().x + this.getVelocity().x * partialTick - 10.0F;
   }

   public float getYTop(float partialTick) {
      // getYAt plus 5.
      return 5.0F + this.getYAt(partialTick);
   }

   public final float getYAt(float partialTick) {
      // Interpolated y of the body's highest vertex.
      return this.getPosition().y + this.getVelocity().y * partialTick + this.maxY;
   }

   public final void setHealth(int value) {
      // Sets current health, lives and the cap together; setMaxHealth changes only the cap, which
      // getDamage returns.
      this.health = value;
      this.lives = value;
      this.maxHealth = value;
   }

   public final void setMaxHealth(int value) {
      this.maxHealth = value;
   }

   public final void boost() {
      // Triples the speed that getPushSpeed computes; nothing in this class resets it.
      this.boostFactor = 3.0F;
   }

   public final void setSounds(String hitSound, String idleSound, String destroySound) {
      this.hitSoundName = hitSound;
      this.idleSoundName = idleSound;
      this.destroySoundName = destroySound;
   }

   public final void setLevel(int value) {
      this.level = value;
      this.updateLayer();
      // Overwrites any value set by setScoreValue, so a subclass must call setScoreValue after any
      // setLevel call for its value to stay.
      this.frameId = ResourceIds.makeFrameId(value, this.startTick);
   }

   public final boolean isStunned() {
      return this.stunned;
   }

   public final void applyStun() {
      // A stun lasts at least 90 ticks and never shortens a longer stun already running; velocity
      // is zeroed.
      this.stunTicks = Math.max(this.stunTicks, 90);
      this.stunned = this.stunTicks > 0;
      this.updateActive();
      this.getVelocity().zero();
   }

   public final boolean isSlowed() {
      return this.slowed;
   }

   public final void applySlow(int ticks) {
      // With ticks of zero or less and no slow running, slowed stays false, but velocity is still
      // zeroed.
      this.slowTicks = Math.max(this.slowTicks, ticks);
      this.slowed = this.slowTicks > 0;
      this.updateActive();
      this.getVelocity().zero();
   }

   public final void setDropsOnDeath(boolean value) {
      this.dropsOnDeath = value;
   }

   public final boolean isAttackable() {
      return this.attackable;
   }

   /**
    * No spell is a bonus one; StageSession keeps those in a list of their own.
    */
   public boolean isBonus() {
      return false;
   }

   private void updateLayer() {
      this.renderLayer = this.rotating ? Layer.ROTATING : Layer.FIXED;
      this.renderOrder = 0;
   }

   /**
    * Sets the frame id that getDrawOrder and collectOverlaps return.
    */
   public final void setScoreValue(int value) {
      this.frameId = value;
   }

   @Override
   public final int getDrawOrder() {
      return this.frameId;
   }

   public boolean blocksHit(int damage, float dirX, float dirY, DamageType type) {
      return false;
   }

   public final boolean applyHit(Trackable source, int damage, float dirX, float dirY, DamageType type) {
      // Hits on a spell already at zero health are ignored but still return true; the result is
      // false only when blocksHit rejects the hit.
      if (this.health > 0) {
         if (this.blocksHit(damage, dirX, dirY, type)) {
            return false;
         }

         // A direction shorter than 0.1 (squared length under 0.01) becomes (1, 0), so explode
         // always gets a usable direction.
         if (dirX * dirX + dirY * dirY < 0.01F) {
            dirX = 1.0F;
            dirY = 0.0F;
         }

         this.health -= damage;
         // Only the hit that takes health to zero or below scores and explodes, because later hits
         // fail the health > 0 test.
         if (this.health <= 0) {
            this.game.getLevel().getLevelState().getSession().onSpellScored(source, this);
            if (this.hitSoundName != null) {
               if (Mathf.nextBoolean()) {
                  this.game.getEffects().addCombo(SoundPlayer.fireGroup, this.hitSoundName);
               } else {
                  this.game.getEffects().addCombo(SoundPlayer.fireGroup, this.idleSoundName);
               }
            }

            this.explode(source, dirX, dirY, type);
         }
      }

      return true;
   }

   public boolean hasDeathSound() {
      return this.destroySoundName != null;
   }

   public final void playDeathSound() {
      this.game.getEffects().addCombo(SoundPlayer.pickupGroup, this.destroySoundName);
   }

   /**
    * The base version starts the level's trail effect for this spell; EnergyOrb replaces it
    * entirely.
    */
   public void explode(Trackable source, float dirX, float dirY, DamageType type) {
      TrailEffect trail = this.game.getLevel().getLevelState().getTrailEffect();
      if (!this.rotating) {
         // Non-rotating spells set the trail's flag before it begins.
         trail.setFlags(ENABLED_FLAG);
      }

      trail.begin(this, type);
   }

   /**
    * Dead spells leave the world at its next step.
    */
   @Override
   public final boolean isActive() {
      return this.isAlive();
   }

   public boolean isAlive() {
      return this.health > 0;
   }

   public final void updateBase() {
      super.step();
   }

   @Override
   public void step() {
      float value;
      // turn back towards upright, or brake when spinning fast
      if (this.getAngle() != 0.0F || this.getAngularVelocity() != 0.0F) {
         // The target spin is the wrapped angle back to 0, or the reverse of the current spin when
         // it exceeds a third of rotationBound. Spin moves at most 2 per tick toward it, so angle
         // 30 with no spin becomes spin -2.
         value = Mathf.wrapDegrees(0.0F - this.getAngle());
         float spin = this.getAngularVelocity();
         this.setAngularVelocity(Mathf.moveTowards(spin, Math.abs(spin) > this.rotationBound / 3.0F ? -spin : value, this.rotationSmoothing));
      }

      float result;
      if (this.animating) {
         Vector velocity = this.getVelocity();
         value = this.getVelocity().x;
         // Push velocity decays by 0.15 per tick on each axis, and beyond x 800 the x part also
         // loses 5 percent. Below a speed of 0.1 the body stops and animating ends.
         result = Mathf.moveTowards(value, 0.0F, 0.15F);
         velocity.x = result;
         velocity = this.getVelocity();
         value = this.getVelocity().y;
         result = Mathf.moveTowards(value, 0.0F, 0.15F);
         velocity.y = result;
         if (this.getPosition().x > 800.0F) {
            Vector damped = this.getVelocity();
            damped.x = (float)((double)damped.x * 0.95);
         }

         if (this.getVelocity().lengthSquared() < 0.01F) {
            this.getVelocity().zero();
            this.animating = false;
         }
      }

      value = this.getPosition().x;
      result = this.minX;
      // Uses the leftmost vertex, so the body counts as a threat once its left edge passes x 20,
      // and only if dropsOnDeath is set.
      if (value + result < 20.0F && this.dropsOnDeath) {
         this.game.getLevel().getLevelState().addThreat(this);
      }

      // Each countdown runs only while its flag is set; the flag clears and active is recomputed
      // on the tick the count reaches zero.
      if (this.stunned && --this.stunTicks <= 0) {
         this.stunned = false;
         this.updateActive();
      }

      if (this.slowed && --this.slowTicks <= 0) {
         this.slowed = false;
         this.updateActive();
      }

      // The physics step runs last, after the angular and linear velocities have been adjusted.
      super.step();
   }

   private void updateActive() {
      // drawBody stops interpolating when this is false.
      this.active = !this.stunned && !this.slowed;
   }

   public final void skipFrames(int period, int phase, int offset) {
      // Doubles the period. Phase 0 draws the frame count from the game's random source.
      // Otherwise, period 4 (doubled to 8), phase 3 and offset 5 give round(16 * 0.125) + 8 - (8 -
      // 5), which is 7 % 8, so 7 frames. A negative result skips the loop.
      period = period * 2;
      int frames = phase == 0 ? Mathf.nextInt(this.game.getRandom(), period) : (Math.round((float)((phase - 1) * period) * 0.125F) + period - (period - offset % period)) % period;

      while(frames-- > 0) {
         this.advance();
      }
   }

   public abstract void advance();

   @Override
   public final void collectOverlaps(Bounds bounds, ContactListener listener) {
      // Reports the frame id as the contact tag whatever bounds are passed.
      listener.onContact(this, this.frameId);
   }

   public Color getTint() {
      return this.stunned ? Color.BLUE : Color.WHITE;
   }

   public void renderOrb(float partialTick) {
      this.sprite.getTexture().draw();
   }

   public void translateToPosition(float partialTick) {
      Vector position = this.getPosition();
      Vector velocity = this.getVelocity();
      QuadBatch.translate(position.x + velocity.x * partialTick, position.y + velocity.y * partialTick);
   }

   public final void drawBody(float partialTick) {
      // While stunned or slowed, partialTick becomes 0, so the body is drawn exactly at its stored
      // position and angle.
      if (!this.active) {
         partialTick = 0.0F;
      }

      QuadBatch.pushMatrix();
      this.translateToPosition(partialTick);
      QuadBatch.rotate(this.getAngle() + this.getAngularVelocity() * partialTick);
      // A non-rotating body that is being pushed draws its own layers with partialTick 0.
      this.renderOrb(!this.rotating && this.animating ? 0.0F : partialTick);
      QuadBatch.popMatrix();
   }

   @Override
   public final void render(float partialTick) {
      QuadBatch.setColor(this.getTint());
      this.drawBody(partialTick);
   }

   @Override
   public final void drawDebug(float partialTick) {
   }

   @Override
   public final int getLayer() {
      return this.renderLayer;
   }

   @Override
   public final int getCollisionMask() {
      // renderOrder is only ever set to 0, by updateLayer, and it serves as the collision mask.
      return this.renderOrder;
   }

   public void applyImpulse(float impulseX, float impulseY, float spin) {
      // Slowed spells ignore impulses. The first push clears any old velocity so the impulse
      // replaces it, while pushes during an ongoing push add up. Spin is applied only to rotating
      // spells.
      if (!this.slowed) {
         if (!this.animating) {
            this.getVelocity().zero();
         }

         this.animating = true;
         Vector velocity = this.getVelocity();
         velocity.x += impulseX;
         velocity = this.getVelocity();
         velocity.y += impulseY;
         if (this.rotating) {
            this.setAngularVelocity(this.getAngularVelocity() + spin);
         }

      }
   }

   public int getDamage() {
      return this.maxHealth;
   }

   public final int getStartTick() {
      return this.startTick;
   }

   public final float getPushSpeed(float strength) {
      // For example, strength 1.5 gives 6, or 18 after boost.
      return 4.0F * strength * this.boostFactor;
   }

   public void push(float angle, float strength) {
      float speed = this.getPushSpeed(strength);
      // After wrapping, angles beyond plus or minus 90 degrees push toward negative x; 135 gives
      // -speed. Only the horizontal push is applied.
      angle = Mathf.wrapDegrees(angle);
      this.applyImpulse(angle > 90.0F || angle < -90.0F ? -speed : speed, 0.0F, 0.0F);
   }
}
