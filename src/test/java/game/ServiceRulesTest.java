/*
 * Checks the rules under the game's services one at a time, mostly by calling the managers
 * directly on a device built with new Device(false) rather than through taps. Saved files are
 * written and read through an XorCipher with the same key the game encrypts with, so tests can
 * plant encrypted progress and read back what was saved. Each test starts its own device and
 * closes it; the image and storage tests need none.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.util.ByteUtils;
import app.util.FileSystems;
import app.xml.XorCipher;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules the services rest on: stars and unlocks, saved scores and play time, achievements, the
 * rate prompt's timing, and where files live.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class ServiceRulesTest {
  /**
   * Must match the game's key, or planted files would not decrypt into valid progress.
   */
  private static final XorCipher CIPHER = new XorCipher("BumbledoreAndroid");

  @Test
  public void starsFromScoresOpenStagesBonusStagesAndLaterWorlds() throws Exception {
    Device device = new Device(false);
    StageManager progress = device.game().getProgress();
    // starStatus with marks 1000, 2000 and 3000: a score of 0 is UNBEATEN, any score below the
    // first mark is ONE_STAR, a score from each later mark on is one rating higher, and 3000 or
    // more is HEROIC.
    assertEquals(StarRating.UNBEATEN, StageManager.starStatus(1000, 2000, 3000, 0));
    assertEquals(StarRating.ONE_STAR, StageManager.starStatus(1000, 2000, 3000, 999));
    assertEquals(StarRating.TWO_STAR, StageManager.starStatus(1000, 2000, 3000, 1000));
    assertEquals(StarRating.THREE_STAR, StageManager.starStatus(1000, 2000, 3000, 2999));
    assertEquals(StarRating.HEROIC, StageManager.starStatus(1000, 2000, 3000, 3000));
    // progressFraction with marks 100 and 300: 50 is half of the first mark, 200 is half way from
    // 100 to 300, and 300 is full, so all three fit a share taken in two spans.
    assertEquals(0.5F, StageManager.progressFraction(100, 300, 50), 0);
    assertEquals(0.5F, StageManager.progressFraction(100, 300, 200), 0);
    assertEquals(1F, StageManager.progressFraction(100, 300, 300), 0);
    GroupIndex first = progress.getStage(1, 1);
    assertEquals(StarRating.UNBEATEN, progress.getStatus(first));
    assertEquals(StarRating.LOCKED, progress.getStatus(progress.getStage(1, 2)));
    // Any positive score beats 1-1 and opens 1-2.
    progress.setScore(first, 100);
    assertEquals(StarRating.ONE_STAR, progress.getStatus(first));
    assertEquals(StarRating.UNBEATEN, progress.getStatus(progress.getStage(1, 2)));

    // 1-14 needs 20 honeycombs from earlier stages of its screen: 6 x 3 + 1 is not enough, and an
    // unplayed 1-8 keeps 1-9 to 1-13 shut.
    for (int i = 1; i <= 13; i++) {
      // A score of 0 leaves 1-8 unplayed, so 1-13 stays LOCKED along with 1-14.
      progress.setScore(progress.getStage(1, i), i <= 6 ? 9000 : i == 7 ? 1 : 0);
    }
    GroupIndex thirteen = progress.getStage(1, 13);
    assertEquals(StarRating.LOCKED, progress.getStatus(progress.getStage(1, 14)));
    assertEquals(StarRating.LOCKED, progress.getStatus(thirteen));
    for (int i = 8; i <= 13; i++) {
      // Score 1 on 1-8 to 1-13 adds one honeycomb each: 19 + 6 = 25 reaches the 20 that 1-14
      // needs, while 1-15 stays locked until 1-14 is played.
      progress.setScore(progress.getStage(1, i), 1);
    }
    assertEquals(StarRating.UNBEATEN, progress.getStatus(progress.getStage(1, 14)));
    assertEquals(StarRating.LOCKED, progress.getStatus(progress.getStage(1, 15)));
    // From 1-13 getNextStage goes to the open 1-14, but from 1-14 it skips the locked 1-15 and
    // 1-16 and reaches 1-17.
    assertEquals(progress.getStage(1, 14), progress.getNextStage(thirteen));
    assertEquals(progress.getStage(1, 17), progress.getNextStage(progress.getStage(1, 14)));
    assertEquals(StarRating.UNBEATEN, progress.getStatus(progress.getStage(1, 17)));

    Kingdom second = Kingdom.byId(2);
    assertEquals(UnlockState.LOCKED, progress.worldStatus(second));
    // A score on 1-29 alone unlocks kingdom 2 and its first stage.
    progress.setScore(progress.getStage(1, 29), 1);
    assertEquals(UnlockState.UNLOCKED, progress.worldStatus(second));
    assertEquals(StarRating.UNBEATEN, progress.getStatus(progress.getStage(2, 1)));
    assertEquals(StarRating.LOCKED, progress.getStatus(progress.getStage(2, 2)));
    // getNextStage returns null after 3-16.
    assertNull(progress.getNextStage(progress.getStage(3, 16)));
    device.close();
  }

  @Test
  public void savedScoresAreMigratedCheckedAndPlayTimeSavedEvery1800Ticks() throws Exception {
    Device device = new Device(false);
    // A progress file with no version: a status for each stage, a play time in ticks, and a stage
    // 9-9 that the saved list later leaves out.
    String xml = "<ProgressLog playtimeTicks=\"42\"><scores>"
        + "<score id=\"1-1\" score=\"5000\" status=\"2\"/>"
        + "<score id=\"1-2\" score=\"1200\" status=\"0\"/>"
        + "<score id=\"1-3\" score=\"100\" status=\"7\"/>"
        + "<score id=\"9-9\" score=\"100\" status=\"1\"/>"
        + "</scores></ProgressLog>";
    File file = FileSystems.resolvePath("config/progress.txt");
    // Written before the StageManager is built, because the constructor loads the file.
    Files.write(file.toPath(), CIPHER.encrypt(xml.getBytes("UTF-8")));
    StageManager progress = new StageManager(device.game(), CIPHER);
    // Status 2 of 1-1 (900/1900/2900) keeps 900..1850.
    assertEquals(1850, progress.getScore(progress.getStage(1, 1)));
    assertEquals(StarRating.TWO_STAR, progress.getStatus(progress.getStage(1, 1)));
    // Unversioned files are from format 0: 1-2 and 1-3 get 500 more.
    assertEquals(1700, progress.getScore(progress.getStage(1, 2)));
    // 1200 + 500 = 1700, which reaches three stars on 1-2.
    assertEquals(StarRating.THREE_STAR, progress.getStatus(progress.getStage(1, 2)));
    // 100 + 500 = 600, whatever status 1-3 had stored.
    assertEquals(600, progress.getScore(progress.getStage(1, 3)));
    assertEquals(42, progress.getElapsed());

    // Each call adds at most 900: 42 + 900 + 900 = 1842, so the 5000 counts only as 900.
    progress.addElapsed(5000);
    progress.addElapsed(900);
    assertEquals(1842, progress.getElapsed());
    // 1842 is exactly 1800 ticks past the loaded 42 and is not yet written; one more tick, 1801
    // past it, saves the file.
    assertFalse(saved(file).contains("playtimeTicks=\"1842\""));
    progress.addElapsed(1);
    String saved = saved(file);
    assertTrue(saved.contains("playtimeTicks=\"1843\""));
    // The save leaves out 9-9 and writes xmlVersion 1.
    assertFalse(saved.contains("9-9"));
    assertTrue(saved.contains("xmlVersion=\"1\""));
    device.close();
  }

  private static String saved(File file) throws Exception {
    // Decrypts with the same cipher and reads the text as UTF-8.
    return new String(CIPHER.decrypt(Files.readAllBytes(file.toPath())), "UTF-8");
  }

  @Test
  public void achievementsUnlockOnTheirConditionsQueueOnceAndKeepWhatWasSeen() throws Exception {
    Device device = new Device(false);
    GameContext game = device.game();
    StageManager progress = game.getProgress();
    AchievementManager hud = game.getAchievements();
    GroupIndex last = progress.getStage(1, 16);
    for (int i = 1; i <= 15; i++) {
      progress.setScore(progress.getStage(1, i), 9000);
    }
    // 2200 is two honeycombs on 1-16: 47 of 48 in the screen.
    progress.setScore(last, 2200);
    // pending empties the queue, so each assertion sees only what was added since the last call.
    hud.refresh(last, false);
    assertEquals("[bonus_1_14, bonus_1_15, bonus_1_16]", pending(hud).toString());

    progress.setScore(last, 9000);
    // Raising 1-16 to 9000 queues the heroic clear and completes the screen, in that order.
    hud.refresh(last, true);
    // a second look at the same progress queues nothing again
    hud.refresh(last, false);
    assertEquals("[heroic_clear_1-16, perfect_screen_1_1]", pending(hud).toString());
    assertNull(hud.nextPending());

    for (int i = 17; i <= 32; i++) {
      progress.setScore(progress.getStage(1, i), 9000);
    }
    GroupIndex end = progress.getStage(1, 32);
    // Filling 1-17 to 1-32 queues more. Only the first is taken here, so the rest must outlive a
    // restart.
    hud.refresh(end, false);
    assertEquals("bonus_1_30", hud.nextPending().getId());
    // bonus_1_30 is dismissed before save, so it is stored as seen and must not be shown again.
    hud.dismiss(hud.nextPending());
    hud.save();

    // A new AchievementManager over the same stages reads the saved file through the cipher and
    // rebuilds the waiting list without the dismissed one.
    AchievementManager restarted = new AchievementManager(game, CIPHER, progress.getStages());
    assertEquals("[bonus_1_31, bonus_1_32, perfect_screen_1_2, perfect_world_1]", pending(restarted).toString());
    device.close();
  }

  /** Dismisses the waiting achievements and returns their ids in order. */
  private static List pending(AchievementManager hud) {
    List ids = new ArrayList();
    // Each achievement is dismissed once read; without that, nextPending keeps returning the same
    // one and the loop never ends.
    for (Achievement a = hud.nextPending(); a != null; a = hud.nextPending()) {
      ids.add(a.getId());
      hud.dismiss(a);
    }
    return ids;
  }

  @Test
  public void dueFromStage13OfAWorld1ScreenOr11ElsewhereUntilAnswered() throws Exception {
    Device device = new Device(false);
    GameContext game = device.game();
    RateDialog rate = game.getRateDialog();
    // Each case is "world-stage expected", which the split on "-" or a space turns into three
    // parts. A screen of world 1 holds 16 stages, so 1-29 is the 13th of the second screen while
    // 1-17 is its first.
    String[] cases = {"1-12 false", "1-13 true", "1-16 true", "1-17 false", "1-29 true", "2-10 false", "2-11 true"};
    for (String c : cases) {
      String[] idAndDue = c.split("[- ]");
      stage(game, Integer.parseInt(idAndDue[0]), Integer.parseInt(idAndDue[1]));
      // The case text is the failure message.
      assertEquals(c, Boolean.parseBoolean(idAndDue[2]), rate.shouldShowRateDialog());
    }
    // Recording No stops the prompt, and a new RateDialog built on the same game reads the answer
    // back from its file.
    rate.recordRateChoice(ClickState.CLICKED_NO);
    assertFalse(rate.shouldShowRateDialog());
    assertFalse(new RateDialog(game, CIPHER).shouldShowRateDialog());
    device.close();
  }

  private static void stage(GameContext game, int world, int number) throws Exception {
    // Sets the level's stage directly, with the current equipment status, without playing it.
    game.getLevel().setStage(game.getProgress().getStage(world, number), game.getEquipment().getStatus());
  }

  @Test
  public void comboChallengesAppearOnceAComboIsScored() throws Exception {
    Device device = new Device(false);
    GameContext game = device.game();
    // Score 1 on 1-1 to 1-19 opens 1-20.
    for (int i = 1; i < 20; i++) {
      game.getProgress().setScore(game.getProgress().getStage(1, i), 1);
    }
    game.getScreenManager().startStage(game.getProgress().getStage(1, 20));
    ServicesTest.waitFor(device, "PLAYING");
    Device.run(1);
    TutorialHint bigger = new BiggerCombosChallenge(game);
    TutorialHint max = new MaxComboChallenge(game);
    // After a second of play nothing is scored yet, so neither challenge has a target.
    assertNull(bigger.findTarget());
    assertNull(max.findTarget());
    ServicesTest.staff(device, 0);
    // After a throw at 0 degrees, waits up to 60 steps of 0.05 s for the session score to leave 0.
    for (int i = 0; i < 60 && game.getLevel().getLevelState().getSession().getScore() == 0; i++) {
      Device.run(0.05);
    }
    // Once there is a score, both challenges find a target whose first line is their hint.
    assertEquals("Bigger Combos = More Points", bigger.findTarget().lines[0]);
    assertEquals("For max combo points", max.findTarget().lines[0]);
    device.close();
  }

  @Test
  public void decodedImagesKeepTheirTransparency() throws Exception {
    BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
    // A 2 by 1 ARGB image whose pixel 0 stays all zero, fully transparent, and whose pixel 1 is
    // opaque 0x336699.
    image.setRGB(1, 0, 0xFF336699);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    byte[] rgba = new ImageDecoder().decode(new ByteArrayInputStream(png.toByteArray())).getData();
    // getData gives RGBA, four bytes a pixel in row order: the clear pixel stays 0, 0, 0, 0 and
    // the other reads 0x33, 0x66, 0x99, 0xFF, which is -1 as a byte.
    assertArrayEquals(new byte[] {0, 0, 0, 0, 0x33, 0x66, (byte) 0x99, -1}, rgba);
  }

  @Test
  public void storageIsFlatAndWritableAssetsAreReadOnly() throws Exception {
    AssetResolver files = new AssetResolver(RuntimeEnvironment.getApplication());
    // Writable paths become flat names in the files directory: config/a.txt becomes config_a.txt,
    // and a backslash resolves to the same file.
    File saved = files.resolvePath("config/a.txt");
    assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "config_a.txt"), saved);
    assertEquals(saved, files.resolvePath("config\\a.txt"));
    OutputStream out = files.openOutput(saved);
    out.write(new byte[] {1, 2, 3});
    out.close();
    assertArrayEquals(new byte[] {1, 2, 3}, ByteUtils.readAll(files.openInput(saved)));
    try {
      // An underscore in a name throws: flattened, config/a_b.txt would give config_a_b.txt, the
      // same name as config/a/b.txt... or config_a/b.txt.
      files.resolvePath("config/a_b.txt");
      fail();
    } catch (RuntimeException expected) {
    }

    // Paths given as a plain File are looked up among the bundled assets, with either separator.
    File asset = new File("stages/stage_list.xml");
    assertTrue(files.exists(asset));
    assertTrue(files.exists(new File("stages\\stage_list.xml")));
    assertFalse(files.exists(new File("stages/none.xml")));
    // getLength equals the number of bytes the asset reads to.
    assertEquals(ByteUtils.readAll(files.openInput(asset)).length, files.getLength(asset));
    try {
      // Assets can only be read, so opening one for output throws, and so does opening a missing
      // asset for input.
      files.openOutput(asset);
      fail();
    } catch (RuntimeException expected) {
    }
    try {
      files.openInput(new File("stages/none.xml"));
      fail();
    } catch (RuntimeException expected) {
    }
  }
}
