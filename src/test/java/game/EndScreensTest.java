/*
 * Plays stages through a `Device` to test the buttons on the win, fail and pause screens and the
 * state each button leads to. Analytics output captured by `record` confirms the vault referrer
 * and the reason each stage ended. It then calls `ScreenManager` and `StageListScreen` directly to
 * check the honeycomb hint count, the vault's referrer and return state, loads that return to the
 * playing screen, and Next on the last stage. The helpers `win` and `fail` finish a stage with
 * scripted casts, and `cast` is the drag gesture both of them use.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static game.MenuScreensTest.await;
import static game.MenuScreensTest.play;
import static game.MenuScreensTest.record;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Issue 7, jobs 13-15: the buttons of the win, fail and pause screens and where they lead; then the
 * rules the screen flow rests on: honeycomb hints, vault referrers and return states, loads, Next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class EndScreensTest {
  /**
   * These are the state names `device.state()` reports.
   */
  static final String PLAYING = "PLAYING", PAUSED = "PLAYING_PAUSED", VAULT = "VAULT", STAGES = "SELECT_STAGE", FAILED = "PLAYING_FAILED", LOAD = "BETWEEN_STATE_LOAD";

  /**
   * `record` captures printed output, so the console stream is saved here and put back after each
   * test.
   */
  private final PrintStream stdout = System.out;

  @After
  public void restoreOutput() {
    System.setOut(stdout);
  }

  @Test
  public void winScreenRestartsListsAndGoesOn() throws Exception {
    Device device = new Device();
    play(device);
    win(device);
    assertTrue("New Best Score!", device.game().getLevel().isNewHighScore());
    // On the end screens the buttons sit on y 352: restart at x 406, the stage list at x 332 and
    // Next at x 480.
    device.tap(406, 352);
    await(device, PLAYING);
    win(device);
    device.tap(332, 352);
    assertEquals(STAGES, device.state());
    play(device);
    win(device);
    device.tap(480, 352);
    await(device, PLAYING);
    // Next after 1-1 starts stage 1-2.
    assertEquals("1-2", device.game().getLevel().getStage().getId());
    device.close();
  }

  @Test
  public void failScreenRestartsListsAndAdvertises() throws Exception {
    Device device = new Device();
    play(device);
    fail(device);
    ByteArrayOutputStream out = record();
    device.tap(472, 352);
    assertEquals(VAULT, device.state());
    // The referrer recorded for the vault starts with the screen and the item being advertised.
    assertTrue(out.toString().contains("vaultOpened {referrer=stageFailed|zappy|"));
    device.back();
    assertEquals(FAILED, device.state());
    // After coming back from the vault, the fail screen's buttons need 1.5 seconds before a tap
    // reaches them.
    Device.run(1.5);
    device.tap(406, 352);
    assertEquals(LOAD, device.state());
    await(device, PLAYING);
    // Failing spent every charge, so a count above zero shows that the restart began a new stage.
    assertTrue("a fresh stage", device.game().getLevel().getLevelState().getSession().getCharges() > 0);
    fail(device);
    device.tap(332, 352);
    assertEquals(STAGES, device.state());
    device.close();
  }

  @Test
  public void pauseFrameButtons() throws Exception {
    Device device = new Device();
    Options options = device.game().getOptionsStore().getOptions();
    play(device);
    device.tap(30, 22);
    assertEquals(PAUSED, device.state());
    // The pause screen's two toggles sit at x 66 and x 164 on y 424. Each tap flips one option,
    // and a second tap turns it back on.
    device.tap(66, 424);
    assertFalse("sound effects off", options.getMusicEnabled());
    device.tap(164, 424);
    assertFalse("music off", options.getSoundEnabled());
    device.tap(66, 424);
    device.tap(164, 424);
    assertTrue(options.getMusicEnabled() && options.getSoundEnabled());
    // Tapping the middle of the pause screen resumes play.
    device.tap(230, 240);
    assertEquals(PLAYING, device.state());
    device.tap(30, 22);
    ByteArrayOutputStream out = record();
    device.tap(115, 170);
    assertEquals(LOAD, device.state());
    await(device, PLAYING);
    device.tap(30, 22);
    device.tap(515, 310);
    assertEquals(VAULT, device.state());
    device.back();
    device.tap(115, 310);
    assertEquals(STAGES, device.state());
    // `(?s)` lets `.` match line breaks. Two stage events for 1-1 must appear in order: first
    // ended by restart, then by going to the stage list.
    assertTrue(out.toString().matches("(?s).*stage \\{id=1-1, .*endCause=failRestart.*stage \\{id=1-1, .*endCause=failSelectStage.*"));
    device.close();
  }

  /** Clears stage 1-1 with four fireballs, thrown at set ticks, and waits for the buttons. */
  static void win(Device device) throws InterruptedException {
    // Triples of frame, x and y, four throws in all. The first waits for frame 88 and then casts
    // at (283, 203).
    int[] throwsAt = {88, 283, 203, 129, 16, 46, 168, 206, 106, 208, 252, 148};
    for (int i = 0; i < throwsAt.length; i += 3) {
      // Runs the game in small steps until the level has reached the triple's frame.
      while (device.game().getLevel().getElapsedFrames() < throwsAt[i]) {
        Device.run(0.01);
      }
      cast(device, throwsAt[i + 1], throwsAt[i + 2]);
    }
    await(device, "PLAYING_COMPLETED");
    Device.run(1.5);
  }

  /** Spends every charge of the staff and waits for the failed screen's buttons. */
  static void fail(Device device) throws InterruptedException {
    // Casts at a fixed point until every charge is gone, relying on those casts to end the stage.
    while (device.game().getLevel().getLevelState().getSession().getCharges() > 0) {
      cast(device, 60, 245);
    }
    await(device, FAILED);
    Device.run(1.5);
  }

  @Test
  public void honeycombHintCountsWhatTheScreenStillNeeds() throws Exception {
    Device device = new Device(false);
    StageManager progress = device.game().getProgress();
    for (int i = 1; i <= 7; i++) {
      // Stages 1 to 6 of world 2 get a top score and stage 7 gets a score of 1.
      progress.setScore(progress.getStage(2, i), i < 7 ? 99999 : 1);
    }
    StageListScreen stages = device.game().getScreenManager().getStageSelectScreen();
    stages.showHoneycombHint(progress.getStage(2, 14));
    // Six top scores give 18 honeycombs and stage 7 gives 1, so stage 14, which needs 20, is one
    // short.
    assertEquals("18 + 1 of 20", "Earn 1 more honeycomb", text(stages.dialog));
    device.close();
  }

  @Test
  public void vaultKeepsItsReturnStateAndReferrer() throws Exception {
    Device device = new Device(false);
    ScreenManager screens = device.game().getScreenManager();
    // The selected name joins the referrer, item, number and stage with bars.
    screens.openVault("stageFailed", HeroPack.HENRY_THE_WISE, 2, device.game().getProgress().getStage(1, 3));
    assertEquals("stageFailed|henry_the_wise|2|1-3", screens.getVaultScreen().getSelectedName());
    screens.openVault("pause", null, 0, null);
    // A null item or stage is shown as "?".
    assertEquals("pause|?|0|?", screens.getVaultScreen().getSelectedName());
    screens.leaveVault();
    // The vault was opened again while already open, so leaving it returns to the title, where the
    // first opening came from.
    assertEquals("opening it again from itself keeps the first return", GameState.TITLE, screens.getState());
    device.close();
  }

  @Test
  public void loadsReturnToThePlayingScreenNeverToThePauseOrTheLoad() throws Exception {
    Device device = new Device(false);
    ScreenManager screens = device.game().getScreenManager();
    screens.startStage(device.game().getProgress().getStage(1, 1));
    Device.run(1);
    device.tap(30, 22);
    // Restart from the pause starts a load, and `reloadStage` is then called while that load is
    // still running.
    device.tap(115, 170);
    screens.reloadStage();
    // The load's next scene must still be the playing screen, not the pause or another load.
    assertSame(screens.getPlayingScreen(), ((ScreenTransition) screens.getCurrentScene()).getNext());
    Device.run(1);
    assertEquals(GameState.PLAYING, screens.getState());
    device.close();
  }

  @Test
  public void nextIsOfferedOnlyWhenAStageFollows() throws Exception {
    Device device = new Device(false);
    ScreenManager screens = device.game().getScreenManager();
    screens.startStage(device.game().getProgress().getStage(3, 16));
    Device.run(1);
    screens.stageCompleted();
    Device.run(1.5);
    // 3-16 has no following stage, so tapping where Next would be leaves the completed screen in
    // place.
    device.tap(480, 352);
    assertEquals("3-16 is the last stage", GameState.PLAYING_COMPLETED, screens.getState());
    device.close();
  }

  /** Presses on the staff, drags to the point and lets go. */
  static void cast(Device device, int x, int y) throws InterruptedException {
    // The action codes follow `MotionEvent`'s down (0), move (2) and up (1). The press starts on
    // the staff at (140, 245).
    device.touch(0, 140, 245);
    Device.run(0.05);
    device.touch(2, x, y);
    Device.run(0.05);
    device.touch(1, x, y);
    Device.run(0.1);
  }

  /** The first line of a dialog. */
  static String text(Dialog dialog) throws ReflectiveOperationException {
    // The field is looked up on `Dialog` itself, so this also works for dialog subclasses such as
    // `BillingDialog`.
    Field field = Dialog.class.getDeclaredField("text");
    field.setAccessible(true);
    return (String) field.get(dialog);
  }
}
