/*
 * Drives the menus of a simulated device by taps, drags, back presses and app pause events, then
 * checks the state name the game reports. Each test builds its own Device and closes it at the
 * end. Taps use fixed screen points, so a moved button breaks every test that presses it. Events
 * are read from standard output, which record sends into a buffer and restoreOutput puts back
 * after every test. await and play are shared helpers that step the game in tenths of a second
 * until a wanted state appears.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.font.BitmapFont;
import app.font.config.EffectType;
import app.font.config.FontFace;
import app.font.config.FontKey;
import app.util.ByteUtils;
import app.util.FileSystems;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 7, jobs 1-7: start-up, title, world select, stage select, options, vault, back key and app pause. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class MenuScreensTest {
  /**
   * State names as device.state() returns them; they are compared as strings, so a renamed state
   * fails every assertion that uses it.
   */
  static final String TITLE = "TITLE", WORLDS = "SELECT_WORLD", STAGES = "SELECT_STAGE", PLAYING = "PLAYING",
      PAUSED = "PLAYING_PAUSED", VAULT = "VAULT";

  /**
   * Taken when the test object is built, before any test redirects output, so restoreOutput can
   * always put the real stream back.
   */
  private final PrintStream stdout = System.out;

  @After
  public void restoreOutput() {
    // Without this, later tests in the same run would keep printing into the buffer of an earlier
    // test.
    System.setOut(stdout);
  }

  @Test
  public void startUpPrecachesThenShowsTheTitle() throws Exception {
    // Recording has to start before the Device is built, or the start-up events would miss the
    // buffer.
    ByteArrayOutputStream out = record();
    Device device = new Device();
    // The regex keeps only the braces of the loadTimes event: from "... event loadTimes
    // {construct=12, init=30} ..." it leaves "{construct=12, init=30}". With no such event,
    // replaceAll leaves the whole output as it was and the phase checks below fail.
    String loadTimes = out.toString().replaceAll("(?s).*event loadTimes (\\{[^}]*}).*", "$1");
    for (String phase : new String[] {"construct", "init", "imagePrecacheComplete", "audioPrecacheComplete", "endLoadComplete"}) {
      // Each phase must follow "{" or a space and end with digits and a comma, so a phase written
      // last, just before "}", would not match.
      assertTrue(loadTimes, loadTimes.matches(".*[{ ]" + phase + "=\\d+,.*"));
    }
    assertTrue(out.toString().contains("event gameLoaded {playTimeSeconds="));
    assertEquals(TITLE, device.state());
    // A new ScreenManager built over the loaded game returns false from onBack, so the key is not
    // consumed.
    assertFalse("the initial load leaves the back key to Android", new ScreenManager(device.game()).onBack());
    device.close();
  }

  @Test
  public void titleButtonsAndQuitPrompt() throws Exception {
    Device device = new Device();
    TitleMenuScreen title = device.game().getScreenManager().titleScreen;
    // The tap at (400, 420) opens world select; the one at (200, 420), after going back, opens the
    // options.
    device.tap(400, 420);
    assertEquals(WORLDS, device.state());
    device.back();
    device.tap(200, 420);
    assertEquals("OPTION", device.state());
    device.back();
    assertEquals(TITLE, device.state());
    ByteArrayOutputStream out = record();
    // The corner at (700, 50) opens the vault, and the event names the title as the referrer.
    device.tap(700, 50);
    assertEquals(VAULT, device.state());
    assertTrue(out.toString().contains("vaultOpened {referrer=title"));
    // (60, 430) is the back button of the vault, and of the other menus in the tests below.
    device.tap(60, 430);
    assertEquals(TITLE, device.state());
    device.tap(700, 50);
    device.back();
    assertEquals(TITLE, device.state());
    // (600, 420) is Exit. The prompt must stay open from here, or the taps at (520, 360) and (280,
    // 360), its No and Yes, would land on the title instead.
    device.tap(600, 420);
    assertTrue("Exit opens the prompt", title.consumeBack());
    device.tap(700, 50);
    assertEquals("the prompt keeps the vault button still", TITLE, device.state());
    device.tap(520, 360);
    assertFalse("No closes it", title.consumeBack());
    device.back();
    assertTrue("the back key opens it", title.consumeBack());
    assertFalse("and then is left to Android", device.game().getScreenManager().onBack());
    // Finishing the activity is how leaving the game shows on this device.
    device.tap(280, 360);
    assertTrue("Yes exits", device.activity().isFinishing());
    device.close();
  }

  @Test
  public void worldSelectPagesAndEntersOpenKingdoms() throws Exception {
    Device device = new Device();
    WorldSelectScreen worlds = device.game().getScreenManager().getWorldSelectScreen();
    device.tap(400, 420);
    // (715, 240) is the right page arrow, moving the selection from kingdom 1 to 2.
    device.tap(715, 240);
    assertEquals(2, worlds.getSelectedWorld().getId());
    // Runs a second between paging and the centre tap, as every paging step in these tests does.
    Device.run(1);
    device.tap(400, 240);
    assertEquals("kingdom 2 is locked", WORLDS, device.state());
    // Two leftward swipes from kingdom 2 would pass kingdom 3; the selection stops at 3.
    device.drag(600, 240, 200, 240);
    device.drag(600, 240, 200, 240);
    assertEquals("a swipe past the last page stays", 3, worlds.getSelectedWorld().getId());
    // From kingdom 3 a rightward swipe goes back to 2, and the left arrow at (85, 240) then to 1.
    device.drag(200, 240, 600, 240);
    Device.run(1);
    device.tap(85, 240);
    assertEquals(1, worlds.getSelectedWorld().getId());
    Device.run(1);
    // The centre tap enters the selected kingdom only when it is open, as kingdom 1 is on a new
    // save.
    device.tap(400, 240);
    assertEquals(STAGES, device.state());
    device.back();
    device.tap(60, 430);
    assertEquals(TITLE, device.state());
    device.close();
  }

  @Test
  public void stageSelectPagesLocksAndStartsAStage() throws Exception {
    Device device = new Device();
    StageListScreen stages = device.game().getScreenManager().getStageSelectScreen();
    device.tap(400, 420);
    device.tap(400, 240);
    // Title, then kingdom 1; (350, 114) is the slot of 1-2, which is locked on a new save.
    device.tap(350, 114);
    assertEquals("1-2 is locked", STAGES, device.state());
    assertFalse(stages.dialog.isShown());
    // (299, 363) opens the dialog that gives the honeycombs still needed; (520, 360) closes it.
    device.tap(299, 363);
    assertEquals("Earn 20 more honeycombs", EndScreensTest.text(stages.dialog));
    device.tap(520, 360);
    assertFalse(stages.dialog.isShown());
    // (715, 327) turns the stage list to its second page.
    device.tap(715, 327);
    Device.run(1);
    device.tap(249, 114);
    assertEquals("page 2 shows the locked 1-17 there", STAGES, device.state());
    // Back from the stage list leads to world select, not to the title.
    device.tap(60, 430);
    assertEquals(WORLDS, device.state());
    device.tap(400, 240);
    // The list is still on its second page after re-entering, so a rightward swipe is needed
    // before (249, 114) hits 1-1.
    device.drag(200, 240, 600, 240);
    Device.run(1);
    device.tap(249, 114);
    // Starting a stage passes through BETWEEN_STATE_LOAD before PLAYING.
    assertEquals("the gate closes", "BETWEEN_STATE_LOAD", device.state());
    await(device, PLAYING);
    assertEquals("1-1", device.game().getLevel().getStage().getId());
    device.close();
  }

  @Test
  public void aStageReleasedLaterShowsTheTimeLeftInstead() throws Exception {
    Device device = new Device();
    // Swaps the private static stageListFile by reflection so that a restarted game reads a list
    // the test writes; the finally block puts the shipped value back for later tests.
    Field listFile = StageManager.class.getDeclaredField("stageListFile");
    listFile.setAccessible(true);
    Object shipped = listFile.get(null);
    File timedList = FileSystems.resolvePath("timed-stage-list.xml");
    listFile.set(null, timedList);
    try {
      // A release one day ahead (86400000 ms) keeps 1-1 shut, and the dialog counts down 24 hours.
      device = restartWithStage11Released(device, timedList, System.currentTimeMillis() + 86400000L);
      device.tap(249, 114);
      assertEquals(STAGES, device.state());
      // The dialog text is also the failure message, so a failure shows what was shown.
      assertTrue(device.stageSelectDialog(), device.stageSelectDialog().matches("New level .* / Unlocks in 24 hours"));
      // A release at 1 ms is long past, so 1-1 opens and can be played.
      device = restartWithStage11Released(device, timedList, 1L);
      device.tap(249, 114);
      await(device, PLAYING);
    } finally {
      listFile.set(null, shipped);
    }
    device.close();
  }

  /** Writes the shipped stage list with a release time for 1-1, restarts the game on it and opens the stages of world 1. */
  private static Device restartWithStage11Released(Device device, File list, long release) throws Exception {
    // Reads the stage list bundled on the test classpath as UTF-8.
    String shipped = new String(ByteUtils.readAll(MenuScreensTest.class.getResourceAsStream("/assets/stages/stage_list.xml")), "UTF-8");
    // Puts the release attribute right after group and index of 1-1. The replace needs that exact
    // spacing; if the text is absent, the list is written unchanged and 1-1 stays open.
    String timed = shipped.replace("group=\"1\" index=\"1\" ", "group=\"1\" index=\"1\" release=\"" + release + "\" ");
    ByteUtils.writeFile(timed.getBytes("UTF-8"), list);
    // Only a new Device reads the list again, so the old one is closed and replaced, and callers
    // must go on with the returned device.
    device.close();
    device = new Device();
    // Leaves the device on the stage list of world 1.
    device.tap(400, 420);
    device.tap(400, 240);
    return device;
  }

  @Test
  public void optionsSlidersStoreEachChannel() throws Exception {
    Device device = new Device();
    Options options = device.game().getOptionsStore().getOptions();
    device.tap(200, 420);
    // Drags the upper slider left from x 466 to 300. The options then report that channel off
    // while its stored volume stays 1.
    device.drag(466, 170, 300, 170);
    // GameContext keeps the effects channel under the music names and the music under the sound ones.
    assertFalse("sound effects at 0 are off", options.getMusicEnabled());
    assertEquals(1F, options.getMusicVolume(), 0);
    // Drags the lower slider left from 600 to 466, which reads back as half volume within 0.01.
    device.drag(600, 310, 466, 310);
    assertTrue(options.getSoundEnabled());
    assertEquals(0.5F, options.getSoundVolume(), 0.01F);
    device.tap(60, 430);
    assertEquals(TITLE, device.state());
    device.close();
  }

  @Test
  public void vaultOpensFromAnAdvertAndReturns() throws Exception {
    Device device = new Device();
    play(device);
    // (30, 22) pauses the stage, and (515, 310) is the advert on the pause screen that opens the
    // vault.
    device.tap(30, 22);
    ByteArrayOutputStream out = record();
    device.tap(515, 310);
    assertEquals(VAULT, device.state());
    // The referrer joins pause, the advertised hero, one digit and the stage with "|". (?s) is
    // needed because the buffer holds many lines.
    assertTrue(out.toString().matches("(?s).*vaultOpened \\{referrer=pause\\|(zappy|staff_of_skulls|henry_the_wise)\\|\\d\\|1-1,.*"));
    // Background and then foreground send the app through a pause and a resume.
    device.perform("background");
    device.perform("foreground");
    assertEquals("a resume keeps the vault and where it came from", VAULT, device.state());
    device.tap(60, 430);
    assertEquals(PAUSED, device.state());
    // Runs 0.2 s on the pause screen before the advert is tapped again.
    Device.run(0.2);
    device.tap(515, 310);
    // The back key in the vault returns to where it was opened, like its back button does.
    device.back();
    assertEquals(PAUSED, device.state());
    device.close();
  }

  @Test
  public void backKeyAndAppPauseOnEveryScreen() throws Exception {
    Device device = new Device();
    device.tap(400, 420);
    device.tap(400, 240);
    // An app pause on the stage list leaves that screen showing after the resume.
    device.perform("background");
    device.perform("foreground");
    assertEquals(STAGES, device.state());
    device.tap(249, 114);
    // The back press comes while the stage is still loading.
    device.back();
    assertEquals("a back ends the load at once and pauses", PAUSED, device.state());
    device.back();
    assertEquals(STAGES, device.state());
    // play starts from the stage list here, so it skips the title steps.
    play(device);
    device.back();
    assertEquals(PAUSED, device.state());
    // (230, 240) resumes from the pause screen.
    device.tap(230, 240);
    assertEquals(PLAYING, device.state());
    device.perform("background");
    device.perform("foreground");
    assertEquals("a pause while playing opens the pause screen", PAUSED, device.state());
    // The first back goes from the pause screen to the stage list, the second from the stage list
    // to world select.
    device.back();
    device.back();
    assertEquals(WORLDS, device.state());
    device.back();
    assertEquals(TITLE, device.state());
    device.close();
  }

  @Test
  public void fontsWithoutGlyphsStillMeasureAndDrawText() throws Exception {
    Device device = new Device();
    // Asks loadFont for a key whose glyphs do not ship; an object still comes back instead of an
    // error.
    BitmapFont facade = device.game().getResourceManager().loadFont(new FontKey("Courier", FontFace.BOLD, EffectType.OUTLINE));
    assertEquals("the facade of a font that does not ship has no letters", 0, facade.stringWidth("Sound"));
    // Drawing must not throw, either with the glyphless font or with FALLBACK.
    facade.draw("Sound", 400, 240, 1);
    BitmapFont.FALLBACK.draw("Sound", 400, 240, 1);
    // The glyphless font reports the same line height as FALLBACK.
    assertEquals(facade.getLineHeight(), BitmapFont.FALLBACK.getLineHeight());
    device.close();
  }

  /** Plays stage 1-1 from the title or the stage select of world 1. */
  static void play(Device device) throws InterruptedException {
    // From the title it opens world select and then world 1. From any other screen it expects the
    // stage list of world 1, where (249, 114) is the slot of 1-1.
    if (device.state().equals(TITLE)) {
      device.tap(400, 420);
      device.tap(400, 240);
    }
    device.tap(249, 114);
    await(device, PLAYING);
  }

  /** Runs the game until it reaches the state, for at most eight seconds. */
  static void await(Device device, String state) throws InterruptedException {
    // At most 80 steps of 0.1 s, and it stops early on a match. The assertion afterwards makes a
    // timeout fail with the last state seen.
    for (int i = 0; i < 80 && !device.state().equals(state); i++) {
      Device.run(0.1);
    }
    assertEquals(state, device.state());
  }

  /** From now on standard output, where the analytics stand-in writes the events, goes to the returned buffer. */
  static ByteArrayOutputStream record() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush is on, so every println is in the buffer before the test reads it. The old stream
    // is not kept here; restoreOutput uses the field saved earlier.
    System.setOut(new PrintStream(out, true));
    return out;
  }
}
