/*
 * Plays whole stages through the device's touch input and game clock. boot builds a fresh device
 * per test, and start gives earlier stages a score so the chosen one opens. waitFor and within
 * advance the clock in 0.05 s runs until a state or condition holds. staff turns an angle into a
 * drag from the hive. Private state such as the caster's activeSpell, fizzleTimer and the
 * tutorial's current target is read by reflection through the static field helpers, which
 * StageRulesTest also uses.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs 8, 9, 12, 13, 14 and 17: a stage played by touch, from its start through casting, hits and
 * scoring to its end, and the tutorial hints. Screen y is down: the staff's hive is at (140, 245).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class StagePlayTest {
  private Device device;
  private GameContext game;

  @After
  public void close() {
    // Closing in the After hook runs even after a failed assertion; tests that fail before boot
    // leave the device null.
    if (device != null)
      device.close();
  }

  @Test
  public void theGateOpensAndEnemiesComeOnTheirSchedule() throws Exception {
    boot();
    // A score on 1-1 is what lets 1-2 open.
    game.getProgress().setScore(stage(1), 100);
    game.getScreenManager().startStage(stage(2));
    Device.run(0.1);
    // After 0.1 s the screen is still in its loading state between stages.
    assertEquals("BETWEEN_STATE_LOAD", device.state());
    within(10, () -> device.state().equals("PLAYING"));
    Device.run(0.2);
    assertEquals("the gate opens before anything moves", 0, level().getElapsedFrames());
    Device.run(2.5);
    // The list holds all five scheduled enemies whether spawned yet or not; the schedule is
    // checked at two moments 2.5 s apart.
    List enemies = level().getLevelState().getQueuedItems();
    assertEquals(5, enemies.size());
    assertSchedule(enemies);
    Device.run(2.5);
    assertSchedule(enemies);
    Spell wasp = (Spell) enemies.get(1);
    Spell ant = (Spell) enemies.get(3);
    float waspX = wasp.getPosition().x, antX = ant.getPosition().x;
    Device.run(1.5);
    // The y check is exact: the ant never leaves its lane's height of 81.
    assertTrue("the ant walks its lane to the wizard", ant.getPosition().x < antX - 20 && ant.getPosition().y == 81);
    assertTrue("the wasp flies its path", wasp.getPosition().x != waspX);
  }

  @Test
  public void slotsCastForAChargeThenShieldsThenFizzle() throws Exception {
    boot();
    // the Staff of Skulls owned, as the store's restore hands it over
    game.getEquipment().equipSelection(Collections.singleton(HeroPack.STAFF_OF_SKULLS.id));
    start(20);
    StageSession session = level().getLevelState().getSession();
    assertEquals(8, session.getCharges());
    assertEquals(2, session.getShields());
    // Press on the hive, then move to aim; activeSpell is set only while the finger is down.
    device.touch(MotionEvent.ACTION_DOWN, 140, 245);
    Device.run(0.1);
    device.touch(MotionEvent.ACTION_MOVE, 250, 200);
    Device.run(0.1);
    assertNotNull("the staff is aimed and its guide drawn", field(level().getBattlefield(), "activeSpell"));
    // Releasing casts the aimed fireball and clears activeSpell; each cast costs one charge, 8 to
    // 7.
    device.touch(MotionEvent.ACTION_UP, 250, 200);
    Device.run(0.1);
    assertNull(field(level().getBattlefield(), "activeSpell"));
    assertEquals(7, session.getCharges());
    assertTrue(has(FireballSpell.class));
    // A downward pull from the sky and an upward pull from the ground each take another charge: 7
    // to 6 to 5.
    device.drag(400, 100, 400, 264);
    assertEquals("the sky", 6, session.getCharges());
    device.drag(400, 425, 400, 169);
    assertEquals("the ground", 5, session.getCharges());
    assertTrue(has(GrassBladeSpell.class));
    // Seven throws spend the 5 charges left, then both shields.
    for (int i = 0; i < 7; i++)
      staff(-50);
    assertEquals(0, session.getCharges());
    assertEquals("two shields after the charges", 0, session.getShields());
    assertTrue(session.isFinished());
    device.touch(MotionEvent.ACTION_DOWN, 140, 245);
    Device.run(0.1);
    assertNull("a press with nothing left fizzles", field(level().getBattlefield(), "activeSpell"));
    // A press with nothing left starts the fizzle timer instead of aiming.
    assertTrue((Integer) field(level().getBattlefield(), "fizzleTimer") > 0);
  }

  @Test
  public void killsScoreWithPopupsCombosAndTheSpellBonus() throws Exception {
    boot();
    start(3);
    StageSession session = level().getLevelState().getSession();
    staff(29);
    within(2, () -> session.getScore() > 0);
    // one fireball takes all six wasps: 100 x 1 + 100 x 2 + ... + 100 x 6
    assertEquals(2100, session.getScore());
    assertEquals(6, count(ScorePopup.class));
    assertTrue("the combo of 6 is shown", within(3, () -> has(ComboText.class)));
    Spell ant = (Spell) level().getLevelState().getQueuedItems().get(6);
    // Waits until the ant has walked to x 700 or less so that a level throw reaches it.
    while (ant.getPosition().x > 700)
      Device.run(0.03);
    staff(0);
    assertTrue(within(2, () -> !ant.isAlive()));
    // A kill outside the combo adds a plain 100: 2100 + 100 = 2200.
    assertEquals(2200, session.getScore());
    assertEquals(4, session.getCharges());
    // the heroic clear's achievement shows before the result
    waitFor("PLAYING_ACHIEVEMENT");
    // The four charges left are turned into 4 × 500 = 2000, giving 4200 and leaving none.
    assertEquals("each charge left is paid as 500", 4200, session.getScore());
    assertEquals(0, session.getCharges());
  }

  @Test
  public void aClearedStageSavesItsScoreAndOpensTheNext() throws Exception {
    boot();
    // Three taps on the title screens open stage 1-1 as a player would.
    device.tap(400, 420);
    device.tap(400, 240);
    device.tap(249, 114);
    Device.run(2);
    assertEquals(StarRating.LOCKED, game.getProgress().getStatus(stage(2)));
    // Four throws clear 1-1, leaving four of its eight charges.
    staff(12);
    staff(85);
    staff(44);
    staff(29);
    waitFor("PLAYING_COMPLETED");
    assertEquals(StageOutcome.COMPLETED, level().getLevelState().getStatus());
    assertTrue(level().isNewHighScore());
    // 400 from the kills plus 4 charges × 500 is saved as 1-1's best.
    assertEquals(400 + 4 * 500, game.getProgress().getScore(stage(1)));
    assertEquals(StarRating.THREE_STAR, game.getProgress().getStatus(stage(1)));
    assertEquals(StarRating.UNBEATEN, game.getProgress().getStatus(stage(2)));
  }

  @Test
  public void aStageFailsOutOfSpellsOrOnAnInvader() throws Exception {
    boot();
    start(1);
    int best = game.getProgress().getScore(stage(1));
    // Eight throws angled down spend all charges without clearing the stage.
    for (int i = 0; i < 8; i++)
      staff(-45);
    waitFor("PLAYING_FAILED");
    assertEquals(StageOutcome.FAILED_OUT_OF_SPELLS, level().getLevelState().getStatus());
    assertEquals("nothing saved", best, game.getProgress().getScore(stage(1)));
    // 1-28's Berserker runs at the wizard first
    start(28);
    waitFor("PLAYING_FAILED");
    assertEquals(StageOutcome.FAILED_ON_CONTACT, level().getLevelState().getStatus());
    assertTrue(level().getLevelState().getCurrentThreat() instanceof Berserker);
  }

  @Test
  public void tutorialHintsShowAndGoWhenDone() throws Exception {
    boot();
    start(1);
    HintTarget hint = hint();
    assertEquals("Swipe the staff to", hint.lines[0]);
    assertEquals("launch a fireball", hint.lines[1]);
    assertSame("the arrow starts on the staff", SpellCaster.CENTER, hint.startPosition);
    assertTrue("the hand shows", hint.visible);
    staff(12);
    within(2, () -> hint() != hint);
    // The second target's arrow runs 176 up from where it starts.
    assertEquals("the next target is above the staff", 176, hint().endPosition.y - hint().startPosition.y, 0);
    staff(85);
    staff(44);
    assertTrue("gone when done", within(2, () -> hint() == null));

    start(2);
    assertTrue(within(2, () -> hint() != null));
    assertEquals("Swipe and hold to", hint().lines[0]);
    start(3);
    assertNull(hint());
    staff(29);
    assertTrue(within(2, () -> hint() != null));
    assertEquals("For max combo points", hint().lines[0]);
    start(9);
    assertEquals("Swipe the clouds to", hint().lines[0]);
    start(18);
    assertEquals("Swipe the ground to", hint().lines[0]);
  }

  private void boot() throws InterruptedException {
    device = new Device(false);
    game = device.game();
  }

  private GroupIndex stage(int number) {
    return game.getProgress().getStage(1, number);
  }

  private StageScreen level() {
    return game.getLevel();
  }

  /** Opens the stage as its button does, once the stages before it have a score, and waits out the gate. */
  private void start(int number) throws InterruptedException {
    for (int i = 1; i < number; i++)
      if (game.getProgress().getScore(stage(i)) == 0)
        game.getProgress().setScore(stage(i), 1);
    game.getScreenManager().startStage(stage(number));
    waitFor("PLAYING");
    Device.run(1);
  }

  private void waitFor(String state) throws InterruptedException {
    // Waits up to 20 s; if the state never comes, the assertion shows the state reached.
    within(20, () -> device.state().equals(state));
    assertEquals(state, device.state());
  }

  /** Runs the game until the condition holds, for at most the given seconds. */
  private static boolean within(double seconds, BooleanSupplier condition) throws InterruptedException {
    // Twenty runs of 0.05 s make a second, so 2 s allows 40 runs; the condition is tested before
    // each run, so a condition already true costs no time.
    for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++)
      Device.run(0.05);
    // The last test's result is returned so a caller may assert on it or ignore it.
    return condition.getAsBoolean();
  }

  /** Pulls from the hive so that the staff throws at the given angle (the pull's y counts 1.5 times). */
  private void staff(float degrees) throws InterruptedException {
    double a = Math.toRadians(degrees);
    // The drag ends at (-10 + 300 cos a, 245 - 200 sin a); at 0 degrees that is (290, 245), a
    // level pull of 150, and at 90 it is (-10, 45).
    device.drag(140, 245, (float) (-10 + 300 * Math.cos(a)), (float) (245 - 200 * Math.sin(a)));
  }

  /** 1-2 spawns its enemies at ticks 0, 30, 60, 120 and 180: each is in play once its tick has passed. */
  private void assertSchedule(List enemies) {
    int[] ticks = {0, 30, 60, 120, 180};
    // An enemy due at tick t is active once t < frames + 1; at 30 elapsed frames that is 31, so
    // the tick-30 enemy is in and the tick-60 one is not.
    int beats = level().getElapsedFrames() + 1;
    List active = level().getLevelState().getSession().getActiveSpells();
    for (int i = 0; i < enemies.size(); i++)
      assertEquals("enemy " + i + " at beat " + beats, ticks[i] < beats, active.contains(enemies.get(i)));
  }

  private int count(Class type) {
    int n = 0;
    for (Object body : game.getLevelView().queryAll())
      if (type.isInstance(body))
        n++;
    return n;
  }

  private boolean has(Class type) {
    return count(type) > 0;
  }

  /** The hint that the stage's tutorial shows now, or null. */
  private HintTarget hint() {
    try {
      // The tutorial lives in the hud's current field; its target field is declared on
      // TutorialHint, so the lookup is made on that class rather than the runtime class.
      Object tutorial = field(field(level(), "hud"), "current");
      return (HintTarget) field(tutorial, TutorialHint.class, "currentTarget");
    } catch (ReflectiveOperationException e) {
      // A missing field fails the test as an unchecked error, so callers need not declare
      // reflective exceptions.
      throw new IllegalStateException(e);
    }
  }

  static Object field(Object owner, String name) throws ReflectiveOperationException {
    // getDeclaredField only sees fields declared on the given class itself; fields inherited from
    // a superclass need the three-argument form.
    return field(owner, owner.getClass(), name);
  }

  static Object field(Object owner, Class type, String name) throws ReflectiveOperationException {
    Field field = type.getDeclaredField(name);
    // Private fields need setAccessible; for a static field the owner may be null, as the
    // QuadBatch read in StageRulesTest does.
    field.setAccessible(true);
    return field.get(owner);
  }
}
