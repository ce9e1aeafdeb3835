/*
 * Starts a test stage, adds enemies straight to the running session's spells, and runs the game to
 * check each enemy's behaviour. The checks cover how walkers move along their paths and lanes, the
 * mantis casting an energy orb, and what dying enemies leave behind: a stun ring, a poison cloud,
 * ice bolts and a burning fall. They also check which hits the dark wasp turns away. Enemies are
 * held in place with `still` so that their effects reach a chosen neighbour. Checks that need time
 * poll with `within`.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 11: each enemy, placed in the world of a running stage as the stage places it, behaves as its
 * class says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class EnemiesInPlayTest {
  /**
   * Kept in a field so that `add` and `orb` can reach the running session.
   */
  private GameContext game;

  @Test
  public void eachEnemyBehavesAsItsClassSays() throws Exception {
    Device device = new Device(false);
    game = device.game();
    // test stage 8 (stage data of world 0 is built in): a single wasp far to the right
    game.getScreenManager().startStage(new GroupIndex(0, 8, 0, 0, 0));
    // Waits at most ten seconds for the stage to start, then half a second more for play to
    // settle.
    for (int i = 0; i < 100 && !device.state().equals("PLAYING"); i++)
      Device.run(0.1);
    Device.run(0.5);

    // walkers: the wasp flies its path to the left, the lane walkers keep their lanes at their
    // speeds, the mantis stops on its way to cast an energy orb that flies at the wizard
    Spell wasp = add(new Defaults(game, 700, 440));
    // These take lanes 0, 1 and 2 at speeds 1, 1.25 and 4.
    Spell ant = add(new AntGrunt(game, 700, 0, 1f, 0, 0));
    Spell rhino = add(new Rhino(game, 700, 1, 1.25f, 0, 0));
    Spell berserker = add(new Berserker(game, 700, 2, 4f, 0, 0));
    Spell mantis = add(new Mantis(game, 600, 380));
    assertTrue("the mantis casts", within(4, () -> orb() != null));
    // The wasp must have flown more than 120 to the left of where it started.
    assertTrue(wasp.getPosition().x < 700 - 2 * 60);
    // The lane y values step by 25: lane 0 at 56, lane 1 at 81 and lane 2 at 106.
    assertEquals(56f, ant.getPosition().y, 0f);
    assertEquals(81f, rhino.getPosition().y, 0f);
    assertEquals(106f, berserker.getPosition().y, 0f);
    float walked = 700 - rhino.getPosition().x;
    // The speeds are 1, 1.25 and 4. The rhino must have walked farther than the ant, and the
    // berserker more than three times as far as the rhino.
    assertTrue(700 - ant.getPosition().x < walked && walked * 3 < 700 - berserker.getPosition().x);
    // The mantis moved less than 120, because it stopped to cast.
    assertTrue(mantis.getPosition().x > 600 - 2 * 60);
    Spell orb = orb();
    // The orb starts left of the mantis and moves at -5 in x, toward the wizard.
    assertTrue(orb.getPosition().x < mantis.getPosition().x && orb.getVelocity().x == -5f);
    Trackable source = HitSources.source();
    for (Spell enemy : new Spell[] {wasp, ant, rhino, berserker, mantis, orb})
      enemy.applyHit(source, 100, 1, 0, new DamageType(Element.FIRE));
    Device.run(0.5);

    // a shield wasp stuns its neighbours when it dies
    Spell shield = add(still(new ShieldOrb(game, 0, 0), 150, 400));
    Spell stunned = add(still(new Defaults(game, 0, 0), 250, 400));
    // a green wasp leaves a poison cloud that drifts on and kills the wasp behind it
    Spell green = add(still(new GreenProjectile(game, 0, 0), 150, 150));
    Spell poisoned = add(still(new Defaults(game, 0, 0), 200, 150));
    // an ice bug shoots three ice bolts on, one of them into the wasp below
    Spell iceBug = add(still(new IceBug(game, 0, 0), 450, 300));
    Spell iced = add(still(new Defaults(game, 0, 0), 450, 200));
    // a firefly falls burning onto the wasp below it
    Spell firefly = add(still(new Firefly(game, 0, 0), 700, 400));
    Spell burnt = add(still(new Defaults(game, 0, 0), 700, 300));
    // a dark wasp turns away a hit from the wizard's side, but not poison nor one from behind
    Spell dark = add(still(new DarkenedActor(game, 0, 0), 600, 150));
    // `applyHit` returns whether the hit took effect.
    assertTrue(shield.applyHit(source, 100, 1, 0, new DamageType(Element.FIRE)));
    assertTrue(green.applyHit(source, 100, 1, 0, new DamageType(Element.FIRE)));
    iceBug.applyHit(source, 100, 0, -1, new DamageType(Element.FIRE));
    firefly.applyHit(source, 100, 0, -1, new DamageType(Element.FIRE));
    // The dark wasp turns away a fire hit from direction (1, 0), but takes poison and an ice hit
    // from (-1, 0), and the ice hit kills it.
    assertFalse(dark.applyHit(source, 100, 1, 0, new DamageType(Element.FIRE)));
    assertTrue(dark.applyHit(source, 10, 1, 0, new DamageType(Element.POISON)));
    assertTrue(dark.applyHit(source, 100, -1, 0, new DamageType(Element.ICE)));
    assertFalse(dark.isAlive());
    // Each effect gets its own limit, and the limits grow with how far the effect has to travel:
    // 1, 1, 2 and 3 seconds.
    assertTrue("the shield wasp's ring stuns", within(1, () -> stunned.isStunned()));
    assertTrue(stunned.isAlive());
    assertTrue("the ice bug's bolt kills", within(1, () -> !iced.isAlive()));
    assertTrue("the firefly's blast kills", within(2, () -> !burnt.isAlive()));
    assertTrue("the poison cloud kills", within(3, () -> !poisoned.isAlive()));
    device.close();
  }

  /** Runs the game until the condition holds, for at most the given seconds. */
  private static boolean within(double seconds, BooleanSupplier condition) throws InterruptedException {
    // Each pass runs 0.1 seconds, so 3 seconds allow 30 passes.
    for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++)
      Device.run(0.1);
    return condition.getAsBoolean();
  }

  /**
   * Returns the first `EnergyOrb` among the session's active spells, or null while there is none.
   */
  private Spell orb() {
    for (Object o : game.getLevel().getLevelState().getSession().getActiveSpells())
      if (o instanceof EnergyOrb)
        return (Spell) o;
    return null;
  }

  private Spell add(Spell enemy) {
    game.getLevel().getLevelState().getSession().registerSpell(enemy);
    return enemy;
  }

  /** Holds a path walker in place. */
  private static Spell still(PathWalker walker, float x, float y) {
    // The walker is stopped first so that it stays at the position set next.
    walker.stop();
    walker.setPosition(x, y);
    return walker;
  }
}
