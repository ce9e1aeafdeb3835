/*
 * Simulates an ice projectile: a physics body shaped from a poly model that flies along its
 * velocity, faces its direction of travel and expires after 60 steps, below y -46, or on its first
 * contact. Hitting a Spell pushes it, applies a 100 hit credited to the caster with ice damage and
 * plays a pierce sound. Five snowflake particles drift backwards along the bolt and respawn every
 * 10 steps.
 */
package game;

import app.body.Body;
import app.body.PhysicsBody;
import app.body.poly.TexturedPoly;
import app.graphics.QuadBatch;
import app.texture.Image;
import app.geometry.Cycle;
import app.geometry.Mathf;
import app.geometry.SineCycle;
import app.geometry.Vector;

public final class IceBolt extends PhysicsBody implements Trackable {
	/**
	 * Loaded by the first constructor and shared by all bolts, so render can rely on it being set.
	 */
	private static Image snowflakeSprite;
   private static DamageType iceTintState = new DamageType(Element.ICE);
   private static final int MAX_AGE = Math.round(60.0F);
   /**
    * Rounds to 10 steps, the lifetime of each flake.
    */
   private static final int SPAWN_INTERVAL = Math.round(9.900001F);
   private static final float INV_SPAWN_INTERVAL = 1.0F / SPAWN_INTERVAL;
   private int age;
   private boolean alive = true;
   private float[] flakeX = new float[5];
   private float[] flakeY = new float[5];
   private float[] flakeSpeed = new float[5];
   private int[] flakeTicks = new int[5];
   private Cycle wobble = new SineCycle(90.0F, 0.6F, 1.0F, 15.0F);
   private GameContext owner;
   private int spellId;
   private TexturedPoly model;
   private Trackable caster;

   public IceBolt(GameContext owner, Trackable caster, float x, float y, float vx, float vy) {
      super(true);
      this.owner = owner;
      this.spellId = ResourceIds.makeTileId(13, owner.getSeed());
      this.model = owner.getResourceManager().getObject("spells/over/ice_bolt.poly");
      this.setVertices(this.model.getVertices());
      this.caster = caster;
      this.setPosition(x, y);
      this.setVelocity(vx, vy);
      this.setAngle(Mathf.angle(this.getVelocity()));

      // stagger the flakes so they do not all respawn on the same frame
      for(int i = 0; i < 5; ++i) {
         this.respawnFlake(i);
         // round is 2i (0, 2, 4, 6, 8); shifting flakeX by that many ticks of speed keeps the
         // drawn x at the fresh spawn x, while flake i respawns 10 - 2i steps later.
         int round = Math.round((float)SPAWN_INTERVAL * i * 0.2F);
         this.flakeX[i] -= (round - this.flakeTicks[i]) * this.flakeSpeed[i];
         this.flakeTicks[i] = round;
      }

      if (snowflakeSprite == null) {
         snowflakeSprite = owner.getResourceManager().loadImage("spells/over/snowflake.png");
      }
   }

   private void respawnFlake(int i) {
      // t places the flake: at t 0 it sits 18.396 along the bolt with up to 4.8 sideways offset of
      // random sign, at t 1 about 17.34 further forward on the centre line.
      float t = Mathf.nextFloat(1.0F);
      float sign = Mathf.nextFloat(-1.0F, 1.0F);
      float offset = Mathf.lerp(t, 4.8F, 0.0F) * sign;
      this.flakeX[i] = 18.396F + 44.0F * t * 0.6F * 0.657F;
      this.flakeY[i] = offset;
      // Negative, so flakes drift backwards in the bolt's rotated frame, about 7.8 to 8.84 units
      // per step.
      this.flakeSpeed[i] = Mathf.nextFloat(-15.0F, -17.0F) * 0.52F;
      this.flakeTicks[i] = 0;
   }

   @Override
   public final int getDrawOrder() {
      return this.spellId;
   }

   @Override
   public final boolean isActive() {
      return this.alive;
   }

   @Override
   public final void collideWith(Body other) {
      // The alive check stops a spent bolt from hitting again; any contact, with a Spell or not,
      // ends the bolt.
      if (this.alive && Body.createContact(this, other) != null) {
         if (other instanceof Spell) {
            this.owner.getEffects().addCombo(SoundPlayer.shootGroup, "ice_spear_pierce.wav");
            Spell spell = (Spell)other;
            float x = this.getVelocity().x;
            float y = this.getVelocity().y;
            spell.push(Mathf.angle(this.getVelocity()), 0.8F);
            spell.applyHit(this.caster, 100, x, y, iceTintState);
         }

         this.alive = false;
      }

   }

   @Override
   public final void step() {
      super.step();
      ++this.age;
      Vector pos = this.getPosition();
      if (pos.y < -46.0F || this.age > MAX_AGE) {
         this.alive = false;
      }

      for(int i = 0; i < 5; ++i) {
         ++this.flakeTicks[i];
         if (this.flakeTicks[i] == SPAWN_INTERVAL) {
            this.respawnFlake(i);
         }
      }

      this.wobble.advance();
      // The swoosh loop is requested on every step while the bolt is inside the sound focus
      // rectangle.
      if (SoundPlayer.focusRect.contains(pos.x, pos.y)) {
         this.owner.getEffects().addVoice("ice_spear_swoosh_loop.wav", 100);
      }

   }

   @Override
   public final void render(float f1) {
      QuadBatch.pushMatrix();
      Vector pos = this.getPosition();
      Vector vel = this.getVelocity();
      // Drawing at position plus velocity times f1 interpolates motion between physics steps.
      QuadBatch.translate(pos.x + vel.x * f1, pos.y + vel.y * f1);
      QuadBatch.rotate(this.getAngle());
      QuadBatch.setColorRgba(1.0F, 1.0F, 1.0F, this.wobble.valueAt(f1));
      this.model.getTexture().draw();

      for(int i = 0; i < 5; ++i) {
         QuadBatch.pushMatrix();
         float frame = this.flakeTicks[i] + f1;
         // Fade runs from 1 at respawn toward 0 at tick 10, dimming the flake's colour as it ages.
         float fade = 1.0F - INV_SPAWN_INTERVAL * frame;
         QuadBatch.setColorRgba(fade, fade, fade, 0.0F);
         float baseX = this.flakeX[i];
         QuadBatch.translate(frame * this.flakeSpeed[i] + baseX, this.flakeY[i]);
         QuadBatch.scale(0.58F);
         // Centres the scaled sprite on the flake point.
         QuadBatch.translate(-snowflakeSprite.halfWidth, -snowflakeSprite.halfHeight);
         snowflakeSprite.draw();
         QuadBatch.popMatrix();
      }

      QuadBatch.popMatrix();
   }

   @Override
   public final int getLayer() {
      return Layer.PROJECTILE;
   }

   @Override
   public final int getCollisionMask() {
      return Layer.ENEMY | Layer.TERRAIN;
   }

   @Override
   public final boolean isFinished() {
      return true;
   }

   @Override
   public final Caster getTrackingId() {
      return this.caster.getTrackingId();
   }
}
