/*
 * Turns billing service callbacks into updates on an InAppPurchaseManager, and logs each callback
 * as an analytics event. The support check sets the manager's billing status and restores the
 * product database only when billing is supported. Purchase state changes and failed or cancelled
 * purchase responses update the restored and in-progress product sets under the restoredProducts
 * lock, then tell the manager to re-read them. A successful restore response marks the database
 * initialized.
 */
package game;

import android.os.Handler;
import app.util.Analytics;
import bg.billing.BillingObserver;
import bg.billing.PurchaseResponse;
import bg.billing.PurchaseState;
import bg.billing.ResponseCode;

import java.util.LinkedHashMap;
import java.util.Map;

final class PurchaseObserver extends BillingObserver {
    private InAppPurchaseManager manager;

    public PurchaseObserver(InAppPurchaseManager manager, Handler handler) {
        super(manager.activity, handler);
        this.manager = manager;
    }

    @Override
    public final void onSupportChecked(int responseCode) {
        // The int code is compared with the ResponseCode ordinals; any code not listed gives
        // UNSUPPORTED_UNKNOWN_ERROR.
        if (responseCode == ResponseCode.RESULT_OK.ordinal()) {
            manager.state = BillingStatus.SUPPORTED;
        } else if (responseCode == ResponseCode.RESULT_SERVICE_UNAVAILABLE.ordinal()) {
            manager.state = BillingStatus.UNSUPPORTED_NETWORK_UNAVAILABLE;
        } else if (responseCode == ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal()) {
            manager.state = BillingStatus.UNSUPPORTED_INELIGIBLE_REGION;
        } else {
            manager.state = BillingStatus.UNSUPPORTED_UNKNOWN_ERROR;
        }
        Map params = new LinkedHashMap();
        params.put("status", String.valueOf(manager.state));
        params.put("responseCodeInt", String.valueOf(responseCode));
        params.put("responseCodeEnum", String.valueOf(ResponseCode.fromCode(responseCode)));
        Analytics.logEvent("purchaseBillingSupported", params);
        if (manager.state == BillingStatus.SUPPORTED) {
            // The database is restored only once support has been confirmed; every other status
            // just logs a warning.
            InAppPurchaseManager.restoreDatabase(manager);
        } else {
            InAppPurchaseManager.log.warn("InApp.AndroidPurchaseManager.MyPurchaseObserver billing not supported");
        }
    }

    @Override
    public final void onPurchaseStateChanged(PurchaseState purchaseState, String productId, int quantity) {
        Map params = new LinkedHashMap();
        params.put("productId", productId);
        params.put("quantity", String.valueOf(quantity));
        Analytics.logEvent("purchaseStateChanged", params);
        // The restoredProducts lock also guards purchasedProducts, which every callback here
        // changes while holding it.
        synchronized (manager.restoredProducts) {
            // Any state other than PURCHASED drops the product from the restored set; both
            // branches make the game re-read the set (BillingService has stored it).
            if (purchaseState == PurchaseState.PURCHASED) {
                manager.restoredProducts.add(productId);
                InAppPurchaseManager.setRestoreAvailable(manager);
            } else {
                manager.restoredProducts.remove(productId);
                InAppPurchaseManager.setRestoreAvailable(manager);
            }
            InAppPurchaseManager.log.info("InApp.AndroidPurchaseManager.onPurchaseStateChange " + purchaseState + " remove-in-progress " + productId);
            // Whatever the new state, the product stops being in progress and the pending
            // purchases are refreshed.
            manager.purchasedProducts.remove(productId);
            InAppPurchaseManager.setPurchasesPending(manager);
        }
    }

    @Override
    public final void onPurchaseResponse(PurchaseResponse response, ResponseCode responseCode) {
        String productId = response.productId;
        Map params = new LinkedHashMap();
        params.put("productId", productId);
        params.put("responseCode", responseCode.toString());
        Analytics.logEvent("purchaseResponse", params);
        // RESULT_OK leaves the product in progress until a state change arrives; a cancel and
        // every other error both remove it.
        if (responseCode != ResponseCode.RESULT_OK) {
            if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                synchronized (manager.restoredProducts) {
                    InAppPurchaseManager.log.info("InApp.AndroidPurchaseManager.onRequestPurchaseResponse cancel remove-in-progress " + productId);
                    manager.purchasedProducts.remove(productId);
                    InAppPurchaseManager.setPurchasesPending(manager);
                }
            } else {
                synchronized (manager.restoredProducts) {
                    InAppPurchaseManager.log.info("InApp.AndroidPurchaseManager.onRequestPurchaseResponse error remove-in-progress " + productId);
                    manager.purchasedProducts.remove(productId);
                    InAppPurchaseManager.setPurchasesPending(manager);
                }
            }
        }
    }

    @Override
    public final void onRestoreResponse(ResponseCode responseCode) {
        Map params = new LinkedHashMap();
        params.put("responseCode", responseCode.toString());
        Analytics.logEvent("purchaseRestoreTransactions", params);
        // Only RESULT_OK marks the database initialized; failures are just logged.
        if (responseCode == ResponseCode.RESULT_OK) {
            manager.setDatabaseInitialized(true);
        }
    }
}
