/*
 * Drives the game through a `Device` to test its purchase jobs. These are buying a hero item from
 * the vault screen, the billing dialog shown when billing is unsupported, and the start-up restore
 * that runs until a preference flag says the purchase database is good. The last test checks that
 * owned items can be switched on and off in the vault and that their effects show up in a
 * restarted stage's session. The store's state is reset before each test, and `payFor` marks a
 * product as paid before a device starts. The helpers tap fixed screen points and poll with
 * `within`, so layout coordinates and timing both matter.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import app.util.Analytics;
import app.util.AnalyticsSink;
import com.android.vending.billing.MarketBillingService;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 4: buying in the vault, billing not supported, the start-up restore, owned items in play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class BillingJobsTest {
  /**
   * These are the y coordinates of the zappy, staff_of_skulls and henry_the_wise rows in the
   * vault. All three are tapped at x 400.
   */
  private static final int ZAPPY_Y = 98, STAFF_Y = 238, HENRY_Y = 378;
  /**
   * Filled only after `record` installs its sink, with one "name productId" entry per analytics
   * event.
   */
  private final List<String> events = new ArrayList<String>();

  @Before
  public void store() {
    // Clears the store's paid products between tests, so a `payFor` in one test does not make the
    // next test own anything.
    MarketBillingService.reset();
  }

  @Test
  public void anUnpaidPurchaseEndsCanceled() throws Exception {
    Device device = new Device();
    pause(device);
    // Nothing is owned yet, so the advert sits at y 310.
    openVault(device, 310);
    // Recording starts only here, so the taps that reach the vault leave no events in the list.
    record();
    device.tap(400, ZAPPY_Y);
    assertTrue(events.contains("purchaseInitiated zappy"));
    assertTrue("the spinner shows", status(device, HeroPack.ZAPPY).getVisible());
    // Nothing was paid for zappy, so the store's answer ends the request, the spinner goes away
    // and the item is not owned.
    assertTrue("the spinner clears", within(() -> !status(device, HeroPack.ZAPPY).getVisible()));
    assertTrue(events.contains("purchaseResponse zappy"));
    assertFalse("nothing is owned", status(device, HeroPack.ZAPPY).getActive());
    device.close();
  }

  @Test
  public void withoutBillingAnItemShowsTheBillingDialog() throws Exception {
    Device device = new Device(false);
    pause(device);
    openVault(device, 310);
    record();
    device.tap(400, STAFF_Y);
    // The vault screen keeps its dialog in a private field, so it is read through reflection.
    Dialog dialog = (Dialog) field(device.game().getScreenManager().getVaultScreen(), "dialog");
    assertTrue(dialog instanceof BillingDialog && dialog.isShown());
    // No request was started, so no purchaseInitiated event was logged and no spinner is shown.
    assertFalse(events.contains("purchaseInitiated staff_of_skulls"));
    assertFalse(status(device, HeroPack.STAFF_OF_SKULLS).getVisible());
    device.close();
  }

  @Test
  public void startUpRestoresUntilTheDatabaseIsGood() throws Exception {
    Device first = new Device();
    // A fresh install restores from the store at start-up and sets the good flag once that
    // succeeds.
    assertTrue("the first start restores", databaseGood(first));
    MarketBillingService.payFor("zappy");
    first.game().getController().showMessage("zappy");
    // Waits until the payment reaches the equipment status.
    assertTrue(within(() -> status(first, HeroPack.ZAPPY).getActive()));
    first.close();

    // Opens the first device's purchase database after it has closed, so the edit lands between
    // two starts.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(first.activity().getDatabasePath("purchase.db").getPath(), null, 0);
    db.execSQL("UPDATE purchased SET quantity = ? WHERE _id = ?", new Object[] {2, "zappy"});
    db.close();
    Device second = new Device();
    // The edited quantity makes the row fail its check, so the second start does not see zappy as
    // owned.
    assertFalse("the tampered row is ignored", status(second, HeroPack.ZAPPY).getActive());
    second.close();
    // After the second start the flag is false, so the next start runs the restore again.
    assertFalse("and forces a restore", databaseGood(second));

    Device third = new Device();
    assertTrue(databaseGood(third));
    // The third start's restore brings zappy back from the store, where it is still paid.
    assertTrue("restored from the store", within(() -> status(third, HeroPack.ZAPPY).getActive()));
    third.close();
  }

  @Test
  public void ownedItemsSwitchAndApplyInPlay() throws Exception {
    // All three products are paid in the store before the device starts, so the start-up restore
    // can bring them in.
    MarketBillingService.payFor("zappy");
    MarketBillingService.payFor("staff_of_skulls");
    MarketBillingService.payFor("henry_the_wise");
    Device device = new Device();
    pause(device);
    // The pause banner is still visible at this point.
    assertEquals("the banner shows in the pause", View.VISIBLE, banner(device));
    openVault(device, 310);
    device.tap(400, ZAPPY_Y);
    device.tap(400, STAFF_Y);
    // Tapping an owned item's row changes its status, so each tap below is followed by a check of
    // that status.
    assertTrue(within(() -> status(device, HeroPack.STAFF_OF_SKULLS).getActive()));
    assertTrue(status(device, HeroPack.ZAPPY).isActiveAndEnabled());
    assertTrue(status(device, HeroPack.STAFF_OF_SKULLS).getEnabled());
    // A second tap on the staff keeps it owned but turns it off.
    device.tap(400, STAFF_Y);
    assertTrue(status(device, HeroPack.STAFF_OF_SKULLS).getActive());
    assertFalse("switched off", status(device, HeroPack.STAFF_OF_SKULLS).getEnabled());
    restart(device);
    StageSession session = device.game().getLevel().getLevelState().getSession();
    assertTrue(session.isZappyActive());
    // With zappy on and the staff off, a new stage starts with no shields and without
    // henry_the_wise.
    assertEquals(0, session.getShields());
    assertFalse(session.isHenryTheWise());

    pause(device);
    assertEquals("no banner once an item is owned", View.GONE, banner(device));
    // Once an item is owned the advert moves up to y 240.
    openVault(device, 240);
    device.tap(400, HENRY_Y);
    device.tap(400, STAFF_Y);
    assertTrue(within(() -> status(device, HeroPack.HENRY_THE_WISE).isActiveAndEnabled()));
    assertTrue("switched on", status(device, HeroPack.STAFF_OF_SKULLS).isActiveAndEnabled());
    restart(device);
    session = device.game().getLevel().getLevelState().getSession();
    // With the staff on again a new stage starts with 2 shields, and henry_the_wise is now in the
    // session too.
    assertEquals(2, session.getShields());
    assertTrue(session.isHenryTheWise());
    assertTrue(session.isZappyActive());
    device.close();
  }

  /** Plays stage 1-1 from the title and pauses it. */
  private static void pause(Device device) throws InterruptedException {
    // From the title, three taps lead to stage 1-1, then the test waits for play to start. A
    // device already in a stage skips this.
    if (device.state().equals("TITLE")) {
      device.tap(400, 420);
      device.tap(400, 240);
      device.tap(249, 114);
      assertTrue(within(() -> device.state().equals("PLAYING")));
    }
    // The pause button is at (30, 22). The two seconds that follow let the pause screen settle
    // before the state is checked.
    device.tap(30, 22);
    Device.run(2);
    assertEquals("PLAYING_PAUSED", device.state());
  }

  /** Taps the pause's hero advert, which is lower while nothing is owned. */
  private static void openVault(Device device, int advertY) throws InterruptedException {
    device.tap(515, advertY);
    assertEquals("VAULT", device.state());
  }

  /** Back to the pause and its restart button. */
  private static void restart(Device device) throws InterruptedException {
    // Back leaves the vault for the pause screen. The 1.5 seconds let its buttons appear before
    // restart at (115, 170) is tapped.
    device.back();
    Device.run(1.5);
    device.tap(115, 170);
    assertTrue(within(() -> device.state().equals("PLAYING")));
  }

  /** Runs the game until the condition holds, for at most ten seconds. */
  private static boolean within(BooleanSupplier condition) throws InterruptedException {
    // Polls at most 100 times, running 0.1 seconds each time, for ten seconds in all. It stops
    // early once the condition holds.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
      Device.run(0.1);
    // The condition is tested again so that the last run of the game also counts.
    return condition.getAsBoolean();
  }

  private static ToggleState status(Device device, HeroPack item) {
    return device.game().getEquipment().getStatus().getStatus(item);
  }

  private static boolean databaseGood(Device device) {
    // A device that never set the flag reads as false.
    return device.activity().getPreferences(0).getBoolean("inapp_database_initialized_and_error_free", false);
  }

  private static int banner(Device device) throws ReflectiveOperationException {
    return ((AdBanner) field(device.activity(), "adManager")).getView().getVisibility();
  }

  private static Object field(Object owner, String name) throws ReflectiveOperationException {
    // `getDeclaredField` finds only fields declared on the object's own runtime class, not
    // inherited ones.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  /** Records the game's analytics events from now on as "name productId". */
  private void record() {
    // The sink is installed globally and stays for the rest of the test.
    Analytics.setSink(new AnalyticsSink() {
      public void startSession() {
      }

      public void setUserId(String val) {
      }

      public void logEvent(String name, Map params) {
        // An event without a productId parameter is recorded with "null" after its name.
        events.add(name + " " + params.get("productId"));
      }

      public void endSession() {
      }
    });
  }
}
