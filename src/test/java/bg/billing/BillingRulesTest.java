/*
 * Checks the billing rules that purchase handling depends on, under Robolectric. It covers how the
 * store's numeric response and purchase-state codes map to enums, including out-of-range codes. It
 * then edits rows of the purchase database directly and checks that the edited rows are no longer
 * counted, and that changing the device id hides every row. Last, it checks that a service which
 * cannot bind to the store sends no request.
 */
package bg.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import game.DeviceVerifier;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the purchase jobs rest on: the store's numeric codes, the signed rows, no store. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {

  @Test
  public void rawCodesAreTheOrdinals() {
    // These are listed in ordinal order, so code i must give the name at position i.
    String[] codes = {"RESULT_OK", "RESULT_USER_CANCELED", "RESULT_SERVICE_UNAVAILABLE",
        "RESULT_BILLING_UNAVAILABLE", "RESULT_ITEM_UNAVAILABLE", "RESULT_DEVELOPER_ERROR", "RESULT_ERROR"};
    for (int i = 0; i < codes.length; i++)
      assertEquals(codes[i], ResponseCode.fromCode(i).name());
    // A code past the known range gives `RESULT_ERROR` rather than throwing.
    assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromCode(99));
    assertEquals(PurchaseState.PURCHASED, PurchaseState.fromOrdinal(0));
    assertEquals(PurchaseState.CANCELED, PurchaseState.fromOrdinal(1));
    assertEquals(PurchaseState.REFUNDED, PurchaseState.fromOrdinal(2));
    assertEquals("an unknown state never owns", PurchaseState.CANCELED, PurchaseState.fromOrdinal(-1));
  }

  @Test
  public void rowsThatFailTheirCheckAreIgnored() {
    Application app = RuntimeEnvironment.getApplication();
    PurchaseDatabase db = new PurchaseDatabase(app);
    // `addPurchase` returns the quantity now owned of that product. The first order for zappy
    // gives 1, the second gives 2, and refunding the second brings it back to 1.
    assertEquals(1, db.addPurchase("o1", "zappy", PurchaseState.PURCHASED, 1, null));
    assertEquals(2, db.addPurchase("o2", "zappy", PurchaseState.PURCHASED, 2, null));
    assertEquals("a refund replaces its order", 1, db.addPurchase("o2", "zappy", PurchaseState.REFUNDED, 3, null));
    assertEquals(1, db.addPurchase("o3", "henry_the_wise", PurchaseState.PURCHASED, 4, null));

    // Opens the same database file directly, so the edits below bypass whatever `PurchaseDatabase`
    // writes alongside its rows.
    SQLiteDatabase raw = SQLiteDatabase.openDatabase(app.getDatabasePath("purchase.db").getPath(), null, 0);
    // Sets the refunded row of order o2 back to state 0, which is `PURCHASED`. The next count for
    // zappy is still 1, so the edited row is not counted.
    raw.execSQL("UPDATE history SET state = ? WHERE _id = ?", new Object[] {0, "o2"});
    assertEquals("the refund edited back to a purchase", 1, db.addPurchase("o4", "zappy", PurchaseState.CANCELED, 5, null));
    // Raises the quantity for henry_the_wise by hand. `getPurchasedIds` then leaves that product
    // out, while zappy's row still counts.
    raw.execSQL("UPDATE purchased SET quantity = ? WHERE _id = ?", new Object[] {2, "henry_the_wise"});
    assertEquals(Collections.singleton("zappy"), db.getPurchasedIds());
    raw.close();

    // Changing `ANDROID_ID` makes the app see a different device.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another device");
    assertTrue("a new device needs a restore", DeviceVerifier.getInstance(app).refresh());
    // Every row was written under the old id, so none of them counts any more.
    assertTrue("rows signed on another device", db.getPurchasedIds().isEmpty());
    db.close();
  }

  @Test
  public void withoutAStoreNoRequestIsSent() {
    Application app = RuntimeEnvironment.getApplication();
    // Robolectric's `declareActionUnbindable` makes binding for the store action fail, so the
    // service has no store to talk to.
    shadowOf(app).declareActionUnbindable(BillingConstants.BIND_ACTION);
    BillingService service = new BillingService();
    service.attach(app);
    assertFalse(service.isSupported());
    // Both requests return false at once, and `unbind` is then called without a store ever having
    // been bound.
    assertFalse(service.requestPurchase("zappy", null));
    assertFalse(service.restoreTransactions());
    service.unbind();
  }
}
