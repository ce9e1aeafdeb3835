/*
 * Connects the game to the billing library: it records which products the player asks to buy and
 * reports those records and readiness flags through the Actor methods. The constructor decides
 * whether transactions need restoring, registers an observer tied to a Handler on the constructing
 * thread, and attaches the billing service. start2 registers the observer again and runs a
 * RefreshTask on a new thread. loadPurchases sends stored product IDs back through the handler.
 * Callers poll isEnabled or isReady and then read with getTargets or getChildren, which clear
 * those flags.
 */
package game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import bg.billing.BillingService;
import bg.billing.Billing;
import bg.billing.PurchaseDatabase;

import app.util.Analytics;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class InAppPurchaseManager implements Actor {
    static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(InAppPurchaseManager.class);
    /**
     * Always null, and passed as the payload of every purchase request.
     */
    private final String developerPayload = null;
    /**
     * Besides holding products, this set is the lock guarding purchasedProducts and both flags in
     * showMessage, getTargets and getChildren.
     */
    Set restoredProducts = new HashSet();
    boolean restoreAvailable = true;
    Set purchasedProducts = new HashSet();
    boolean purchasesPending = true;
    BillingStatus state = BillingStatus.UNINITIALIZED;
    Activity activity;
    boolean needsRestore;
    Handler handler;
    private PurchaseObserver observer;
    BillingService billingService;
    PurchaseDatabase database;
    /**
     * Static, so a reset requested through any instance applies when any instance is destroyed.
     */
    private static boolean resetPending;

    public InAppPurchaseManager(Activity activity) {
        this.activity = activity;
        boolean flag = DeviceVerifier.getInstance(activity).refresh();
        // A restore is needed when the stored preference is missing or false, or when the
        // verifier's refresh returns true.
        needsRestore = !this.activity.getPreferences(0)
                .getBoolean("inapp_database_initialized_and_error_free", false) || flag;
        handler = new Handler();
        observer = new PurchaseObserver(this, handler);
        billingService = new BillingService();
        billingService.attach(activity);
        database = new PurchaseDatabase(activity);
        Billing.register(observer);
        if (!billingService.isSupported()) {
            log.warn("InApp.AndroidPurchaseManager() cannot connect to billing service");
        }
    }

    static void setRestoreAvailable(InAppPurchaseManager manager) {
        manager.restoreAvailable = true;
    }

    static void setPurchasesPending(InAppPurchaseManager manager) {
        manager.purchasesPending = true;
    }

    public static void scheduleDatabaseReset() {
        resetPending = true;
    }

    public final void setDatabaseInitialized(boolean initialized) {
        SharedPreferences.Editor editor = activity.getPreferences(0).edit();
        editor.putBoolean("inapp_database_initialized_and_error_free", initialized);
        editor.commit();
    }

    public final void start2() {
        Billing.register(observer);
        (new Thread(new RefreshTask(this))).start();
    }

    public static void shutdownBilling() {
        Billing.dispose();
    }

    public final void onDestroy() {
        // Storing false makes the next constructor set needsRestore, so transactions are restored
        // again.
        if (resetPending) {
            setDatabaseInitialized(false);
        }
        database.close();
        billingService.unbind();
    }

    static void restoreDatabase(InAppPurchaseManager manager) {
        if (manager.needsRestore) {
            // The flag is cleared before the request, so each true value triggers at most one
            // restore.
            manager.needsRestore = false;
            log.info("InApp.AndroidPurchaseManager.restoreDatabase() restoring transactions");
            manager.billingService.restoreTransactions();
        }
    }

    // Loads the stored purchases and hands them to the main thread.
    static void loadPurchases(InAppPurchaseManager manager) {
        Set products = manager.database.getPurchasedIds();
        // Posting runs PendingAddTask on the handler's thread rather than on the loading thread.
        manager.handler.post(new PendingAddTask(manager, products));
    }

    @Override
    public final boolean isReady() {
        return restoreAvailable;
    }

    @Override
    public final void showMessage(String productId) {
        Map params = new LinkedHashMap();
        params.put("productId", productId);
        Analytics.logEvent("purchaseInitiated", params);
        // The product is recorded only when the service accepts the request; otherwise only a
        // warning is logged.
        if (billingService.requestPurchase(productId, developerPayload)) {
            synchronized (restoredProducts) {
                purchasedProducts.add(productId);
                purchasesPending = true;
            }
        } else {
            log.warn("InApp.AndroidPurchaseManager.initiatePurchase billing not supported");
        }
    }

    @Override
    public final boolean isEnabled() {
        return purchasesPending;
    }

    @Override
    public final Set getTargets() {
        synchronized (restoredProducts) {
            // Reading clears the pending flag, but the set itself is not emptied, so each call
            // returns every product requested so far.
            purchasesPending = false;
            return new HashSet(purchasedProducts);
        }
    }

    @Override
    public final BillingStatus getState() {
        return state;
    }

    @Override
    public final Set getChildren() {
        synchronized (restoredProducts) {
            // Reading clears the flag that isReady reports.
            restoreAvailable = false;
            return new HashSet(restoredProducts);
        }
    }
}
