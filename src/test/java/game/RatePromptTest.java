/*
 * Plays 1-13 to its end after marking 1-1 to 1-12 as played, checks that the cleared screen asks
 * for a rating, and that Yes starts a view intent for the store page before the next stage loads.
 * A second Device then finds the prompt no longer due, which shows that the answer was saved.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 18 on its own: the store page opens through the activity that the game started with. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class RatePromptTest {

  @Test
  public void havingFunIsAskedOnTheWayToTheNextStageAndYesOpensTheStoreOnce() throws Exception {
    Device device = new Device(false);
    GameContext game = device.game();
    StageManager progress = game.getProgress();
    // Score 1 on 1-1 to 1-12 opens 1-13, a stage where the prompt is due.
    for (int i = 1; i < 13; i++) {
      progress.setScore(progress.getStage(1, i), 1);
    }
    game.getScreenManager().startStage(progress.getStage(1, 13));
    ServicesTest.waitFor(device, "PLAYING");
    // each enemy is struck from the sky as soon as it is in play; the lightning jumps on
    while (device.state().equals("PLAYING")) {
      Spell target = null;
      for (Object enemy : game.getLevel().getLevelState().getSession().getActiveSpells()) {
        // Picks the leftmost active spell that is not an EnergyOrb as the enemy to strike.
        if (!(enemy instanceof EnergyOrb) && (target == null || ((Spell) enemy).getPosition().x < target.getPosition().x)) {
          target = (Spell) enemy;
        }
      }
      // With no enemy in play yet, the game runs a tenth of a second; the loop ends once the state
      // leaves PLAYING.
      if (target == null) {
        Device.run(0.1);
      } else {
        // A downward drag at the enemy's x, from y 100 to 300, calls the lightning onto it.
        device.drag(target.getPosition().x, 100, target.getPosition().x, 300);
      }
    }
    ServicesTest.waitFor(device, "PLAYING_COMPLETED");
    Device.run(2);
    // After two seconds, (480, 352) moves on from the result; the cleared screen must then show
    // its dialog.
    device.tap(480, 352);
    StageClearedScreen complete = (StageClearedScreen) game.getScreenManager().getCurrentScene();
    assertTrue("Having fun?", complete.dialog.isShown());
    // (280, 290) is Yes.
    device.tap(280, 290);
    Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.example.game", store.getDataString());
    ServicesTest.waitFor(device, "PLAYING");
    // With so few honeycombs, 1-14 to 1-16 stay locked, so the next stage is 1-17.
    assertEquals("1-17", game.getLevel().getStage().getId());
    device.close();

    // A new Device reads the saved answer back, so 1-13 no longer makes the prompt due.
    device = new Device(false);
    game = device.game();
    game.getScreenManager().startStage(game.getProgress().getStage(1, 13));
    ServicesTest.waitFor(device, "PLAYING");
    assertFalse(game.getRateDialog().shouldShowRateDialog());
    device.close();
  }
}
