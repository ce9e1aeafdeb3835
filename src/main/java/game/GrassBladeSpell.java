/*
 * Spawns a blade that sweeps forward from its cast point for six frames, damaging each enemy spell
 * it crosses at most once, then stays in place until its 105-frame life runs out. step() moves it
 * 70 units a frame along the cast angle. Each frame it queries the ENEMY layer over the swept box
 * and tests three parallel segments (centre and both edges) against every Spell found.
 * collectOverlaps hands the shadow renderer and the blade to the draw listener under two separate
 * orders. render only reads the bladeScale and alpha that drawShadow last computed.
 */
package game;

import app.body.Body;
import app.body.ContactListener;
import app.body.PhysicsBody;
import app.body.RegularPolyBody;
import app.body.Renderable;
import app.geometry.Bounds;
import app.geometry.Mathf;
import app.geometry.Vector;
import app.graphics.QuadBatch;
import app.texture.Image;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GrassBladeSpell extends PhysicsBody implements Trackable {
   static Image shadowTexture;
   private static Image bladeTexture;
   private static Image hiltTexture;
   private static final DamageType physicalDamage = new DamageType(Element.PHYSICAL);
   /**
    * Distance moved per active frame; set to 0 with the step components once the sweep ends.
    */
   private float speed = 70.0F;
   private static final Vector[] shapes = RegularPolyBody.regularPolygon(3, 20.0F, 20.0F);
   float bladeScale;
   /**
    * Spells already struck; any spell in this list is skipped on later frames.
    */
   private List hitTargets = new ArrayList();
   float alpha = 1.0F;
   private Renderable renderer = new FrameListener(this);
   private GameContext game;
   private Caster owner;
   private int shadowOrder;
   private int bladeOrder;
   private float bladeX;
   private float bladeY;
   private float angle;
   private float travelled;
   private float stepX;
   private float stepY;
   private Vector bladeOffset;
   int framesLeft;
   static final int lifetime = 105;
   /**
    * Reciprocal of the lifetime, turning an age in frames into a progress value that reaches 1 at
    * age 105.
    */
   static final float lifetimeScale = 1.0F / (float)lifetime;
   /**
    * Sweeping frames left, starting at 6, so the blade's reach is 6 × 70 = 420 units.
    */
   private int activeFrames;
   float hiltX;
   float hiltY;
   /**
    * Scratch vectors shared by every instance; their values only hold meaning inside a single step
    * call.
    */
   private static final Vector prevBase = new Vector();
   private static final Vector currBase = new Vector();
   private static final Vector prevLeft = new Vector();
   private static final Vector currLeft = new Vector();
   private static final Vector prevRight = new Vector();
   private static final Vector currRight = new Vector();

   public GrassBladeSpell(GameContext game, Caster caster, float x, float y, float angle) {
      super(true);
      // bladeTexture doubles as the loaded-once flag: all three images are fetched on the first
      // construction and shared by later blades.
      if (bladeTexture == null) {
         shadowTexture = game.getResourceManager().loadImage("spells/under/shadow.png");
         bladeTexture = game.getResourceManager().loadImage("spells/over/grass_blade.png");
         hiltTexture = game.getResourceManager().loadImage("spells/over/grass_hilt.png");
      }

      this.game = game;
      this.owner = caster;
      this.setVertices(shapes);
      this.setPosition(x, y);
      // Draw orders for the shadow pass and the blade pass, both derived from the game seed.
      this.shadowOrder = ResourceIds.makeImageId(0, game.getSeed());
      this.bladeOrder = ResourceIds.makeTileId(1, game.getSeed());
      this.bladeX = x;
      this.bladeY = y;
      this.angle = angle;
      this.travelled = 0.0F;
      float cosA = Mathf.cosDeg(this.angle);
      float sinA = Mathf.sinDeg(this.angle);
      this.stepX = this.speed * cosA;
      this.stepY = this.speed * sinA;
      // Built from the angle turned 90 degrees and scaled to 10; it is added and subtracted from
      // the centre line to get the blade's two edge tracks.
      this.bladeOffset = new Vector(this.angle + 90.0F);
      this.bladeOffset.scaleInPlace(10.0F);
      this.framesLeft = lifetime;
      this.activeFrames = 6;
      // The hilt sits 5 units off the start point along (sinA, -cosA), at a right angle to travel;
      // at angle 0 that is (0, -5).
      this.hiltX = sinA * 5.0F + this.getPosition().x;
      this.hiltY = cosA * -5.0F + this.getPosition().y;
      game.getEffects().playSoundAlias("grass_blade_release.wav");
   }

   @Override
   public final Caster getTrackingId() {
      return this.owner;
   }

   @Override
   public final int getDrawOrder() {
      return this.bladeOrder;
   }

   @Override
   public final boolean isActive() {
      return this.framesLeft != 0;
   }

   @Override
   public final void step() {
      // Once framesLeft reaches 0 nothing more counts down, but super.step still runs on every
      // call.
      if (this.framesLeft > 0) {
         --this.framesLeft;
         if (this.activeFrames > 0) {
            --this.activeFrames;
            float prevX = this.bladeX;
            float prevY = this.bladeY;
            this.travelled += this.speed;
            this.bladeX += this.stepX;
            this.bladeY += this.stepY;
            prevBase.setXY(prevX, prevY);
            currBase.setXY(this.bladeX, this.bladeY);
            // The left and right tracks lie bladeOffset either side of the centre line, at both
            // the previous and the current position.
            prevLeft.setXY(prevBase.x + this.bladeOffset.x, prevBase.y + this.bladeOffset.y);
            currLeft.setXY(currBase.x + this.bladeOffset.x, currBase.y + this.bladeOffset.y);
            prevRight.setXY(prevBase.x - this.bladeOffset.x, prevBase.y - this.bladeOffset.y);
            currRight.setXY(currBase.x - this.bladeOffset.x, currBase.y - this.bladeOffset.y);
            // The box around all four edge points is padded on each axis by the offset's size on
            // that axis before the ENEMY query.
            float pad = Math.abs(this.bladeOffset.x);
            float minX = Mathf.min(prevLeft.x, currLeft.x, prevRight.x, currRight.x) - pad;
            float maxX = Mathf.max(prevLeft.x, currLeft.x, prevRight.x, currRight.x) + pad;
            float padY = Math.abs(this.bladeOffset.y);
            float minY = Mathf.min(prevLeft.y, currLeft.y, prevRight.y, currRight.y) - padY;
            float maxY = Mathf.max(prevLeft.y, currLeft.y, prevRight.y, currRight.y) + padY;
            List entities = this.game.getLevelView().queryRectF(minX, minY, maxX, maxY, Layer.ENEMY);
            Iterator it = entities.iterator();

            while(it.hasNext()) {
               Body entity = (Body)it.next();
               if (entity instanceof Spell) {
                  Spell spell = (Spell)entity;
                  if (!this.hitTargets.contains(spell)) {
                     PhysicsBody spellBody = spell.self();
                     // A raycast result of 1.0 is treated as a miss, so the left edge is tried
                     // only if the centre misses and the right edge only if both miss; any value
                     // below 1.0 counts as a hit.
                     float hit = spellBody.raycast(prevBase, currBase, 1.0F);
                     if (hit == 1.0F) {
                        hit = spellBody.raycast(prevLeft, currLeft, 1.0F);
                        if (hit == 1.0F) {
                           hit = spellBody.raycast(prevRight, currRight, 1.0F);
                        }
                     }

                     if (hit < 1.0F) {
                        this.game.getEffects().addCombo(SoundPlayer.stompGroup, "grass_blade_pierce.wav");
                        // Deals 50 damage. The slow lasts the blade's remaining frames and applies
                        // only if applyHit returns true.
                        if (spell.applyHit(this, 50, this.stepX, this.stepY, physicalDamage)) {
                           spell.applySlow(this.framesLeft);
                        }

                        // Recorded whether or not applyHit succeeded, so the same spell is never
                        // tested again.
                        this.hitTargets.add(spell);
                     }
                  }
               }
            }

            // After the sixth active frame the blade stops moving and no longer tests for hits,
            // though it stays alive for the rest of its 105 frames.
            if (this.activeFrames == 0) {
               this.speed = 0.0F;
               this.stepX = 0.0F;
               this.stepY = 0.0F;
            }
         }
      }

      super.step();
   }

   @Override
   public final void collectOverlaps(Bounds bounds, ContactListener listener) {
      // The shadow renderer and the blade itself are reported under separate draw orders.
      listener.onContact(this.renderer, this.shadowOrder);
      listener.onContact(this, this.bladeOrder);
   }

   // Draws the shadow under the blade; scales in over the first frames and fades near the end of its life.
   static void drawShadow(GrassBladeSpell spell, float alpha) {
      // Age in frames, with alpha adding the fraction of the current frame; at framesLeft 102 and
      // alpha 0 the age is 3, so the scale is min(3/6, 1) = 0.5, and the blade is full size from
      // age 6.
      float age = (float)lifetime + alpha - (float)spell.framesLeft;
      spell.bladeScale = Mathf.min(0.16666667F * age, 1.0F);
      float progress = age * lifetimeScale;
      // Fading starts once progress passes 0.85, about age 89.25; before that alpha keeps its last
      // value, which starts at 1.
      if (progress > 0.85F) {
         spell.alpha = Mathf.remap(progress * progress, 0.85F, 1.0F, 1.0F, 0.0F);
      }

      QuadBatch.setColorRgba(spell.alpha, spell.alpha, spell.alpha, spell.alpha);
      QuadBatch.pushMatrix();
      QuadBatch.translate(spell.hiltX, spell.hiltY);
      QuadBatch.scale(spell.bladeScale);
      QuadBatch.translate(-43.0F, -10.0F);
      shadowTexture.draw();
      QuadBatch.popMatrix();
   }

   @Override
   public final void render(float alpha) {
      QuadBatch.setColorRgba(this.alpha, this.alpha, this.alpha, this.alpha);
      QuadBatch.pushMatrix();
      QuadBatch.translate(this.hiltX, this.hiltY);
      QuadBatch.scale(this.bladeScale);
      QuadBatch.pushMatrix();
      // The blade is turned to the travel angle minus 90 and shifted -22 on x; the hilt is drawn
      // after that matrix is popped, so it keeps the unrotated, scaled frame.
      QuadBatch.rotate(this.angle - 90.0F);
      QuadBatch.translateX(-22.0F);
      bladeTexture.draw();
      QuadBatch.popMatrix();
      QuadBatch.translate(-43.0F, -5.0F);
      hiltTexture.draw();
      QuadBatch.popMatrix();
   }

   @Override
   public final int getLayer() {
      return 0;
   }

   @Override
   public final int getCollisionMask() {
      return 0;
   }

   @Override
   public final boolean isFinished() {
      return this.activeFrames > 0;
   }
}
