/*
 * Plays three stages in turn on one device, casting only through touch. start opens each stage and
 * waits until it is PLAYING. wasp places a stationary enemy in the running session. staff, sky and
 * ground drag on the screen to cast. assertDead then runs the clock until each wasp has died.
 * Wasps for staff spells are placed on the arc predicts, so that arc's launch speed and drop must
 * match how the staff throws.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 10: each spell, cast through the real SpellCaster by touch on a stage that offers it, does
 * its work on wasps placed in the running stage's world.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class SpellsInPlayTest {
  private Device device;
  private GameContext game;

  @Test
  public void eachSpellDoesItsWorkInPlay() throws Exception {
    device = new Device(false);
    game = device.game();

    // 1-19: Fireball, Chain Lightning, Grass Blade
    start(1, 19);
    // Fireball: bursts on the first wasp and burns the one beside it
    Spell hit = wasp(arc(7, 9)[0], arc(7, 9)[1]);
    Spell near = wasp(arc(7, 9)[0] + 20, arc(7, 9)[1] + 65);
    staff(7);
    assertDead("fireball", hit, near);
    // Chain Lightning: strikes the wasp under the bolt, then jumps to the next one
    hit = wasp(300, 300);
    near = wasp(380, 220);
    sky(300);
    assertDead("chain lightning", hit, near);
    // Grass Blade: 50 damage and a slow to every wasp it sweeps; the second blade kills
    Spell low = wasp(300, 200);
    Spell high = wasp(300, 330);
    ground(300);
    assertTrue("grass blade slows", low.isAlive() && low.isSlowed() && high.isAlive() && high.isSlowed());
    ground(300);
    assertDead("grass blade", low, high);

    // 2-5: Ice Spear, Meteor
    start(2, 5);
    // Ice Spear: pierces both wasps on its arc
    hit = wasp(arc(10, 8)[0], arc(10, 8)[1]);
    near = wasp(arc(10, 13)[0], arc(10, 13)[1]);
    staff(10);
    assertDead("ice spear", hit, near);
    // Meteor: crushes every wasp it falls through
    high = wasp(300, 330);
    low = wasp(300, 180);
    sky(300);
    assertDead("meteor", high, low);

    // 3-1: Ball Lightning, Volcano
    start(3, 1);
    hit = wasp(arc(7, 9)[0], arc(7, 9)[1]);
    near = wasp(arc(7, 9)[0] + 50, arc(7, 9)[1] + 70);
    staff(7);
    assertDead("ball lightning", hit, near);
    // Volcano: its magma blobs burn the wasp above it
    high = wasp(300, 220);
    ground(300);
    assertDead("volcano", high);
    device.close();
  }

  private void start(int world, int number) throws InterruptedException {
    game.getScreenManager().startStage(game.getProgress().getStage(world, number));
    // Waits up to 10 seconds of game time for the PLAYING state, then one more second before
    // anything is placed.
    for (int i = 0; i < 100 && !device.state().equals("PLAYING"); i++)
      Device.run(0.1);
    Device.run(1);
  }

  /** A wasp that stays where it is placed, added as the stage adds its enemies. */
  private Spell wasp(float x, float y) {
    Spell wasp = new Defaults(game, x, y, Defaults.defaultPath(), 0f, 0f, 0, 0);
    game.getLevel().getLevelState().getSession().registerSpell(wasp);
    return wasp;
  }

  /** Where a staff spell thrown at the given angle from the hive is after n ticks. */
  private static float[] arc(float degrees, int n) {
    // The throw leaves at 19 a tick at the given angle.
    float vx = 19 * (float) Math.cos(Math.toRadians(degrees));
    float vy = 19 * (float) Math.sin(Math.toRadians(degrees));
    // The y drop is 0.48 summed over the ticks, 0.48 * (1 + ... + n) = 0.24 n(n + 1); for n = 9
    // that is 21.6 below the straight line.
    return new float[] {SpellCaster.CENTER.x + n * vx, SpellCaster.CENTER.y + n * vy - 0.24f * n * (n + 1)};
  }

  /** Pulls from the hive so that the staff throws at the given angle. */
  private void staff(float degrees) throws InterruptedException {
    // The game's y grows upward and the screen's downward, so drag points are 480 minus the game
    // y; at 0 degrees y is 235 and the drag is a level pull of 150 from the hive at (140, 245).
    float y = 235 + 300 * (float) Math.tan(Math.toRadians(degrees)) / 1.5f;
    device.drag(140, 480 - 235, 290, 480 - y);
  }

  /** Pulls down from the sky so that the spell comes straight down at x. */
  private void sky(float x) throws InterruptedException {
    // A 200-long pull from game y 380 down to 180.
    device.drag(x, 480 - 380, x, 480 - 180);
  }

  /** Pulls up from the ground so that the spell goes straight up at x. */
  private void ground(float x) throws InterruptedException {
    // A 150-long pull from game y 80 up to 230.
    device.drag(x, 480 - 80, x, 480 - 230);
  }

  /** Runs the game for up to three seconds until the spell has killed every wasp given. */
  private static void assertDead(String spell, Spell... wasps) throws InterruptedException {
    for (Spell wasp : wasps) {
      // Each wasp gets up to 30 runs of 0.1 s, so wasps checked later also gain the time spent on
      // earlier ones.
      for (int i = 0; i < 30 && wasp.isAlive(); i++)
        Device.run(0.1);
      assertFalse(spell + " kills the wasp at " + wasp.getPosition().x + "," + wasp.getPosition().y, wasp.isAlive());
    }
  }
}
