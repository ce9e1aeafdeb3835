/*
 * Exercises the enemy rules directly on objects built in a freshly booted game. Each test
 * constructs wasps, fireflies and other enemies, registers some with the stage's session, then
 * calls applyHit, applyStun, applySlow, push and step by hand. It checks life, score, position,
 * velocity and tint. Because only the test calls step, every tick count in the assertions is
 * exact. The last test compares layer and mask bits of enemies and projectiles, then adds them all
 * to the level view and queries it.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.body.Body;
import app.geometry.Vector;
import app.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the spells and enemies rest on: hits and elements, stun, slow, push, path walking and
 * the collision categories. The game is booted to its title, where nothing steps the world, so each
 * test steps the bodies itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class SpellRulesTest {
  /**
   * One fire damage type, reused for every plain hit in this class.
   */
  private static final DamageType FIRE = new DamageType(Element.FIRE);

  @Test
  public void hitsDamageUntilTheKillScoresOnce() throws Exception {
    // Every test boots its own device, so the session's score and active list start empty.
    GameContext game = new Device(false).game();
    StageSession book = game.getLevel().getLevelState().getSession();
    Spell wasp = new Defaults(game, 300, 300);
    // Registering with the session is what ties this wasp's death to the score and the active list
    // checked below.
    book.registerSpell(wasp);
    // applyHit reports whether the hit was taken; two hits of 50 are needed, the first leaving the
    // wasp alive and the second killing it for 100.
    assertTrue(wasp.applyHit(HitSources.source(), 50, 1, 0, FIRE));
    assertTrue(wasp.isAlive());
    assertEquals(0, book.getScore());
    assertTrue(wasp.applyHit(HitSources.source(), 50, 1, 0, FIRE));
    assertFalse(wasp.isAlive());
    assertFalse("dead enemies leave the world", wasp.isActive());
    assertFalse(book.getActiveSpells().contains(wasp));
    assertEquals(100, book.getScore());
    // A hit on the dead wasp is still reported as taken, yet the score stays at 100, so a kill is
    // scored once.
    assertTrue(wasp.applyHit(HitSources.source(), 50, 1, 0, FIRE));
    assertEquals("no second kill", 100, book.getScore());
    // a firefly takes 100 damage but is worth 50
    Spell firefly = new Firefly(game, 300, 300);
    book.registerSpell(firefly);
    firefly.applyHit(HitSources.source(), 50, 1, 0, FIRE);
    assertTrue(firefly.isAlive());
    firefly.applyHit(HitSources.source(), 50, 1, 0, FIRE);
    // 100 from the wasp plus 50 from the firefly gives 150.
    assertEquals(150, book.getScore());

    // the dark wasp turns away level hits from the wizard's side, unless poison or while dimmed
    Spell dark = new DarkenedActor(game, 300, 300);
    // With the fourth argument at 0.5 or 0, the fire and ice hits both return false and do no
    // damage.
    assertFalse(dark.applyHit(HitSources.source(), 100, 1, 0.5f, FIRE));
    assertFalse(dark.applyHit(HitSources.source(), 100, 1, 0, new DamageType(Element.ICE)));
    assertTrue(dark.isAlive());
    assertTrue(dark.applyHit(HitSources.source(), 10, 1, 0, new DamageType(Element.POISON)));
    assertTrue("a steep hit passes", dark.applyHit(HitSources.source(), 10, 1, -3, FIRE));
    // So far the poison 10 and the steep 10 have landed; once stunned and stepped once, a level
    // fire hit of 80 is taken, and 10 + 10 + 80 reaches the 100 that kills.
    dark.applyStun();
    dark.step();
    assertTrue(dark.applyHit(HitSources.source(), 80, 1, 0, FIRE));
    assertFalse(dark.isAlive());
  }

  @Test
  public void stunSlowAndPushTakeTheWalkerOffItsPath() throws Exception {
    GameContext game = new Device(false).game();
    // the default path flies left 2 a tick
    PathWalker wasp = new Defaults(game, 300, 300);
    // One step from 300 leaves it at 298.
    wasp.step();
    assertEquals(298, wasp.getPosition().x, 0.01f);
    wasp.applyStun();
    assertTrue(wasp.isStunned());
    assertSame(Color.BLUE, wasp.getTint());
    // The second stun lands during the first, and the 89 steps below show it does not extend the
    // 90 ticks.
    wasp.applyStun();
    for (int i = 0; i < 89; i++)
      wasp.step();
    assertTrue("a stun lasts 90 ticks and a second one does not add", wasp.isStunned());
    assertEquals(298, wasp.getPosition().x, 0.01f);
    wasp.step();
    assertFalse(wasp.isStunned());
    assertSame(Color.WHITE, wasp.getTint());
    // Once the stun ends, walking resumes: 298 - 2 = 296.
    wasp.step();
    assertEquals(296, wasp.getPosition().x, 0.01f);

    // slowed, it neither walks nor can be pushed
    wasp.applySlow(10);
    wasp.push(0, 1);
    for (int i = 0; i < 10; i++)
      wasp.step();
    assertFalse(wasp.isSlowed());
    assertEquals(296, wasp.getPosition().x, 0.01f);

    // a push is level, right for angles within 90 degrees, else left, at 4 a unit of strength,
    // and the slide slows by 0.15 a tick until it stops and the walk goes on
    wasp.push(60, 1);
    assertEquals(4, wasp.getVelocity().x, 0);
    assertEquals(0, wasp.getVelocity().y, 0);
    // At 120 degrees the push points left at half strength, which is -2; the slide's speed comes
    // out as 4 - 2 = 2, so pushes add to the slide.
    wasp.push(120, 0.5f);
    assertEquals(2, wasp.getVelocity().x, 0);
    // While sliding it does not also walk: 296 + (2 - 0.15) = 297.85.
    wasp.step();
    assertEquals(297.85f, wasp.getPosition().x, 0.01f);
    // Speed 1.85 falls by 0.15 a tick and reaches zero within these 13 steps, so the slide is over
    // and the next step walks 2 again.
    for (int i = 0; i < 13; i++)
      wasp.step();
    assertFalse(wasp.animating);
    float x = wasp.getPosition().x;
    wasp.step();
    assertEquals(x - 2, wasp.getPosition().x, 0.01f);
    // the light firefly flies three times as far
    Spell firefly = new Firefly(game, 300, 300);
    firefly.push(0, 1);
    // Three times the wasp's 4 for a push of strength 1 gives 12.
    assertEquals(12, firefly.getVelocity().x, 0);

    // a lane walker keeps its lane whatever hits it
    Spell ant = new AntGrunt(game, 300, 1, 1, 0, 0);
    // Whatever velocity it is given, the collision puts it back at y 81 with no vertical speed.
    ant.setVelocity(3, 5);
    ant.collideWith(new Defaults(game, 300, 90));
    assertEquals(81, ant.getPosition().y, 0);
    assertEquals(0, ant.getVelocity().y, 0);
  }

  @Test
  public void walkersFollowTheirPathFromWhereTheyStand() throws Exception {
    GameContext game = new Device(false).game();
    // a closed loop brings the walker back to its spawn point, an open path carries it on
    PathCurve loop = new PathCurve(Vector.fromPairs(0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 10, 0), 0.1f, 40);
    PathCurve line = new PathCurve(Vector.fromPairs(0, 0, 0, 10, 0, 20), 0.1f, 10);
    PathWalker looping = new Defaults(game, 500, 300, loop, 0, 1, 0, 0);
    PathWalker drifting = new Defaults(game, 500, 300, line, -5, 1, 0, 0);
    PathWalker standing = new Defaults(game, 500, 300, loop, 0, 0, 0, 0);
    for (int i = 0; i < 15; i++) {
      looping.step();
      drifting.step();
      standing.step();
    }
    // After 15 ticks the loop has carried the walker to spawn + (10, 5).
    assertEquals(510, looping.getPosition().x, 0.01f);
    assertEquals(305, looping.getPosition().y, 0.01f);
    // The line moves it 1 a tick, so it is at 315 after 15 ticks and 340 after 40, past the path's
    // last point at 20.
    assertEquals(315, drifting.getPosition().y, 0.01f);
    for (int i = 0; i < 25; i++) {
      looping.step();
      drifting.step();
    }
    // After 40 ticks the loop has brought the walker back to its spawn point exactly.
    assertEquals(500, looping.getPosition().x, 0.01f);
    assertEquals(300, looping.getPosition().y, 0.01f);
    assertEquals(340, drifting.getPosition().y, 0.01f);
    assertEquals(500, standing.getPosition().x, 0);
    assertEquals(300, standing.getPosition().y, 0);
  }

  @Test
  public void projectilesFindEnemiesByTheirCategory() throws Exception {
    GameContext game = new Device(false).game();
    Caster caster = new Caster(false);
    Spell[] enemies = {new Defaults(game, 400, 300), new Mantis(game, 400, 300), new Firefly(game, 400, 300),
        new IceBug(game, 400, 300), new ShieldOrb(game, 400, 300), new EnergyOrb(game, 400, 300),
        new AntGrunt(game, 400, 1, 1, 0, 0), new Rhino(game, 400, 1, 1, 0, 0), new Berserker(game, 400, 1, 1, 0, 0)};
    Body[] projectiles = {new FireballSpell(game, caster, 300, 300, 1, 0), new IceSpear(game, caster, 300, 300, 1, 0),
        new BallLightning(game, caster, 300, 300, 1, 0), new MeteorSpell(game, caster, 300, 300, 0, -35),
        new IceBolt(game, HitSources.source(), 300, 300, 1, 0), new MagmaBlob(game, HitSources.source(), 300, 300, 0, 1)};
    for (Spell enemy : enemies) {
      // lane walkers stay upright; flyers spin when hit
      assertEquals(enemy instanceof BaseSlideActor ? Layer.FIXED : Layer.ROTATING, enemy.getLayer());
      assertEquals("enemies pass through each other", 0, enemy.getCollisionMask());
      for (Body projectile : projectiles)
        assertTrue((projectile.getCollisionMask() & enemy.getLayer()) != 0);
      game.getLevelView().addEntity(enemy);
    }
    for (Body projectile : projectiles) {
      assertTrue("the floor stops them", (projectile.getCollisionMask() & Layer.TERRAIN) != 0);
      // No projectile carries the ENEMY bit, so only the enemies can match the ENEMY query below.
      assertEquals(0, projectile.getLayer() & Layer.ENEMY);
      game.getLevelView().addEntity(projectile);
    }
    // All nine enemies stand at (400, 300) inside the queried rectangle, and the count must equal
    // the array's length exactly.
    assertEquals(enemies.length, game.getLevelView().queryRect(400, 200, 150, Layer.ENEMY).size());
  }
}
