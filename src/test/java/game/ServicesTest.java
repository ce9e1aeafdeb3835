/*
 * Runs whole service flows on a device: saving and reloading after a damaged file, the install
 * log, analytics lines, the ad banner, replays, achievements shown after a clear, and the crash
 * reporter. The tests run in name order so the crash reporter check sees the process before any
 * Device starts. staff, waitFor and clearFirstStage drive play by touch and are reused by the
 * other test classes. captureOutput copies standard output into a buffer while still printing it,
 * and restoreOutput puts the stream back after each test.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.util.FileSystems;
import app.util.io.BitInputStream;
import app.xml.XorCipher;
import com.android.vending.billing.MarketBillingService;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The service jobs of the game, played on the device: saving, install log, analytics, ads, crash reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServicesTest {
  /**
   * Taken when the test object is built, before any redirect, so restoreOutput always has the real
   * stream.
   */
  private final PrintStream stdout = System.out;
  /**
   * Replaced on each captureOutput call, so a test sees only what was printed since its latest
   * call.
   */
  private ByteArrayOutputStream out = new ByteArrayOutputStream();

  /** Copies standard output, where the analytics stand-in writes, into {@link #out}. */
  private void captureOutput() {
    out = new ByteArrayOutputStream();
    // Autoflush is on. Overriding write also sends every chunk to the saved stream, so the console
    // still shows the output.
    System.setOut(new PrintStream(out, true) {
      @Override
      public void write(byte[] b, int off, int len) {
        super.write(b, off, len);
        stdout.write(b, off, len);
      }
    });
  }

  @After
  public void restoreOutput() {
    System.setOut(stdout);
  }

  /** Pulls from the staff so that it throws at the given angle (as the stage play tests do). */
  static void staff(Device device, float degrees) throws InterruptedException {
    double a = Math.toRadians(degrees);
    // The pull starts at (140, 245) and ends on an ellipse with radii 300 and 200 around (-10,
    // 245); screen y grows downward. At 0 degrees it ends at (290, 245), and at 90 degrees at
    // (-10, 45).
    device.drag(140, 245, (float) (-10 + 300 * Math.cos(a)), (float) (245 - 200 * Math.sin(a)));
  }

  static void waitFor(Device device, String state) throws InterruptedException {
    // Up to 400 steps of 0.05 s, twenty seconds of game time; the assertion then reports the state
    // actually reached.
    for (int i = 0; i < 400 && !device.state().equals(state); i++) {
      Device.run(0.05);
    }
    assertEquals(state, device.state());
  }

  /** Clears 1-1 by touch: four fireballs, four charges left (2400, three honeycombs). */
  static void clearFirstStage(Device device) throws InterruptedException {
    // Starts 1-1 through the screen manager, skipping the menus.
    device.game().getScreenManager().startStage(device.game().getProgress().getStage(1, 1));
    waitFor(device, "PLAYING");
    Device.run(1);
    // The angles are thrown in this order after a second of play; callers then wait for whatever
    // state should follow.
    for (float degrees : new float[] {12, 85, 44, 29}) {
      staff(device, degrees);
    }
  }

  /** Named to run first: the reporter is installed once a process, at the first start. */
  @Test
  public void aCrashReporterIsInstalledAtStartUp() throws Exception {
    // No default handler may be set before the first Device of the process, so a Device started by
    // an earlier test would fail this.
    assertNull(Thread.getDefaultUncaughtExceptionHandler());
    Device device = new Device();
    // The handler has to come from the crash report library that the game installs.
    assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.nullwire.trace."));
    device.close();
  }

  @Test
  public void achievementsOfAClearedStageShowBeforeTheResultAndOnlyOnce() throws Exception {
    Device device = new Device(false);
    GameContext game = device.game();
    StageManager progress = game.getProgress();
    // 1-2 to 1-16 are set to 9000 first, so clearing 1-1 completes the first screen.
    for (int i = 2; i <= 16; i++) {
      progress.setScore(progress.getStage(1, i), 9000);
    }
    clearFirstStage(device);
    waitFor(device, "PLAYING_ACHIEVEMENT");
    List shown = new ArrayList();
    while (device.state().equals("PLAYING_ACHIEVEMENT")) {
      shown.add(((AchievementScreen) game.getScreenManager().getCurrentScene()).achievement.getId());
      // Each achievement screen is read and then dismissed by the tap at (406, 352) until the
      // state moves on.
      device.tap(406, 352);
    }
    assertEquals("[bonus_1_14, bonus_1_15, bonus_1_16, perfect_screen_1_1]", shown.toString());
    assertEquals("PLAYING_COMPLETED", device.state());
    device.close();

    device = new Device(false);
    // A new device has nothing pending, so the dismissals were saved.
    assertNull(device.game().getAchievements().nextPending());
    device.close();
  }

  @Test
  public void aHighScoreReplayIsWritten() throws Exception {
    Device device = new Device(false);
    clearFirstStage(device);
    waitFor(device, "PLAYING_COMPLETED");
    device.close();
    // Fields are read in the order they were written: 16 bits that are 0, two 32-bit fields that
    // are skipped, an int for equipment, two bytes that are 1, an int equal to the first key table
    // entry, then the first touch event.
    BitInputStream replay = new BitInputStream(Files.readAllBytes(FileSystems.resolvePath("replays/highscore-1-1.br").toPath()));
    assertEquals(0, replay.readBits(16));
    replay.readBits(32);
    replay.readBits(32);
    assertEquals("no equipment", 0, replay.readInt());
    assertEquals(1, replay.readBits(8));
    assertEquals(1, replay.readBits(8));
    assertEquals(KeyTable.keyTable[0], replay.readInt());
    // Only the low byte of the first 16-bit touch field is compared, against 1 + 8.
    assertEquals("the first touch is a press", 1 + 8, replay.readBits(16) & 0xFF);
  }

  @Test
  public void progressOptionsEquipmentAndAchievementsSurviveRestartAndDamagedMainFile() throws Exception {
    Device device = new Device();
    GameContext game = device.game();
    StageManager progress = game.getProgress();
    // The value set through setMusicVolume is read back after the restart through getSoundVolume.
    game.setMusicVolume(0.25F);
    game.getEquipment().getStatus().getStatus(HeroPack.ZAPPY).setEnabled(false);
    // Equipment is saved here by hand before the restart.
    game.getEquipment().save();
    for (int i = 1; i <= 16; i++) {
      progress.setScore(progress.getStage(1, i), 9000);
      // Refreshing after each score queues the achievements that score earns.
      game.getAchievements().refresh(progress.getStage(1, i), false);
    }
    Achievement seen = game.getAchievements().nextPending();
    game.getAchievements().dismiss(seen);
    // One achievement is dismissed and the next is only looked at, so after the restart that
    // unseen one must lead the queue.
    Achievement unseen = game.getAchievements().nextPending();
    Device.run(0.5);
    device.close();

    File main = FileSystems.resolvePath("config/progress.txt");
    byte[] saved = Files.readAllBytes(main.toPath());
    // The file on disk is encrypted: the raw bytes hold no stage id, while the decrypted text
    // does.
    assertFalse(new String(saved, "UTF-8").contains("1-16"));
    assertTrue(new String(new XorCipher("BumbledoreAndroid").decrypt(saved), "UTF-8").contains("id=\"1-16\""));
    // Overwrites the main progress file with text that is not valid progress. The next start has
    // to recover the scores from another copy and write the good bytes back.
    Files.write(main.toPath(), "damaged".getBytes("UTF-8"));

    device = new Device();
    game = device.game();
    progress = game.getProgress();
    assertEquals(9000, progress.getScore(progress.getStage(1, 16)));
    assertEquals(StarRating.HEROIC, progress.getStatus(progress.getStage(1, 16)));
    // The main file is restored byte for byte to what it held before the damage.
    assertTrue(Arrays.equals(saved, Files.readAllBytes(main.toPath())));
    assertEquals(0.25F, game.getOptionsStore().getOptions().getSoundVolume(), 0);
    assertFalse(game.getEquipment().getStatus().getStatus(HeroPack.ZAPPY).getEnabled());
    assertTrue(game.getEquipment().getStatus().getStatus(HeroPack.HENRY_THE_WISE).getEnabled());
    assertEquals(unseen.getId(), game.getAchievements().nextPending().getId());
    assertFalse(seen.getId().equals(unseen.getId()));
    device.close();
  }

  @Test
  public void installLogIsCreatedOnceAndReadBack() throws Exception {
    captureOutput();
    Device device = new Device();
    SessionInfo first = device.game().getSessionInfo();
    device.close();
    assertTrue(out.toString().contains("event createInstallLog {randomUuid=" + first.getUuid()));
    // The first start logs createInstallLog with the new uuid and leaves config/installation.bak
    // behind.
    assertTrue(FileSystems.resolvePath("config/installation.bak").exists());

    // Capturing again means the checks below see only the output of the second start.
    captureOutput();
    device = new Device();
    SessionInfo again = device.game().getSessionInfo();
    device.close();
    assertFalse(out.toString().contains("createInstallLog"));
    assertEquals(first.getUuid(), again.getUuid());
    assertEquals(first.getStartTime(), again.getStartTime());
  }

  @Test
  public void analyticsGetsSessionUserAndEvents() throws Exception {
    captureOutput();
    Device device = new Device();
    GameContext game = device.game();
    // Everything printed while the Device was being built.
    String boot = out.toString();
    assertTrue(boot.contains("Analytics: user id " + game.getSessionInfo().getUuid()));
    assertTrue(boot.contains("Analytics: session start"));
    for (String event : new String[] {"lifecycleCreate", "optionsLoaded", "loadTimes", "gameLoaded"}) {
      // Each start-up event must appear as "Analytics: event <name> {".
      assertTrue(event, boot.contains("Analytics: event " + event + " {"));
    }
    game.getScreenManager().startStage(game.getProgress().getStage(1, 1));
    waitFor(device, "PLAYING");
    device.back();
    // The first back pauses the stage and the second leaves it, after which the stage event has
    // been printed.
    device.back();
    assertTrue(out.toString().contains("Analytics: event stage {id=1-1,"));
    device.close();
    // lifecyclePause and session end are printed while the device closes.
    assertTrue(out.toString().contains("Analytics: event lifecyclePause"));
    assertTrue(out.toString().contains("Analytics: session end"));
  }

  @Test
  public void adBannerFollowsBlockingScreensAtMostOnceAMinuteAndNeverWhenOwned() throws Exception {
    // Clears purchases so that none from an earlier test hides the banner.
    MarketBillingService.reset();
    Device device = new Device();
    GameContext game = device.game();
    Field field = BumbledoreAndroid.class.getDeclaredField("adManager");
    field.setAccessible(true);
    // The banner belongs to the activity's private adManager, which is read by reflection.
    AdBanner ads = (AdBanner) field.get(device.activity());
    View banner = ads.getView();
    assertEquals(View.GONE, banner.getVisibility());

    GroupIndex stage = game.getProgress().getStage(1, 1);
    game.getScreenManager().startStage(stage);
    waitFor(device, "PLAYING");
    assertEquals(View.GONE, banner.getVisibility());
    device.back();
    assertEquals(GameState.PLAYING_PAUSED, game.getScreenManager().getState());
    assertEquals(View.VISIBLE, banner.getVisibility());
    // Pausing shows the banner and loads an ad once.
    assertEquals(1, ads.loadCount);
    device.back();
    assertEquals(View.GONE, banner.getVisibility());
    game.getScreenManager().startStage(stage);
    waitFor(device, "PLAYING");
    device.back();
    assertEquals(View.VISIBLE, banner.getVisibility());
    // The second pause shows the banner again without a second load, as less than a minute has
    // passed.
    assertEquals(1, ads.loadCount);
    device.back();

    MarketBillingService.payFor(HeroPack.ZAPPY.id);
    game.getController().showMessage(HeroPack.ZAPPY.id);
    // After paying for ZAPPY, the game is sent the purchase message and runs a second to handle
    // it.
    Device.run(1);
    game.getScreenManager().startStage(stage);
    waitFor(device, "PLAYING");
    device.back();
    assertEquals(GameState.PLAYING_PAUSED, game.getScreenManager().getState());
    // Once a hero pack is owned, the banner stays hidden even on the pause screen.
    assertEquals(View.GONE, banner.getVisibility());
    device.close();
    // Reset again so this purchase does not carry into later tests.
    MarketBillingService.reset();
  }
}
