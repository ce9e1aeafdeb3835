/*
 * Routes the billing service's answers to a single observer kept in a static field, and posts each
 * callback through that observer's handler. The package-level report methods read the observer
 * under the class lock and post after releasing it, so posting never happens while the lock is
 * held.
 */
package bg.billing;

/**
 * The one place where the store's answers are delivered. register() installs the observer that
 * gets them (on create and on each start), dispose() removes it (on stop); answers that arrive
 * while no observer is registered are dropped.
 */
public final class Billing {

    static final com.google.code.microlog4android.Logger
        LOG = com.google.code.microlog4android.LoggerFactory.getLogger(Billing.class);

    /**
     * Guarded by the class lock through register, dispose and current.
     */
    private static BillingObserver observer;

    private Billing() {
    }

    public static synchronized void register(BillingObserver billingObserver) {
        observer = billingObserver;
    }

    public static synchronized void dispose() {
        observer = null;
    }

    private static synchronized BillingObserver current() {
        return observer;
    }

    /**
     * Passes the raw int through, while the other reports take a ResponseCode.
     */
    static void supportChecked(final int responseCode) {
        // Captured once, so the posted Runnable calls the same observer even if dispose runs
        // before the handler gets to it.
        final BillingObserver target = current();
        if (target == null) {
            LOG.warn("InApp.Billing.supportChecked no observer");
            return;
        }
        // The parameters are final so the anonymous Runnable can capture them; the call itself
        // runs later on the handler's thread.
        target.post(new Runnable() {
            public void run() {
                target.onSupportChecked(responseCode);
            }
        });
    }

    static void purchaseStateChanged(
            final PurchaseState state, final String productId, final int quantity)
    {
        final BillingObserver target = current();
        if (target == null) {
            LOG.warn("InApp.Billing.purchaseStateChanged no observer " + productId);
            return;
        }
        target.post(new Runnable() {
            public void run() {
                target.onPurchaseStateChanged(state, productId, quantity);
            }
        });
    }

    static void purchaseResponse(
            final PurchaseResponse response, final ResponseCode responseCode)
    {
        final BillingObserver target = current();
        if (target == null) {
            LOG.warn("InApp.Billing.purchaseResponse no observer " + response.productId);
            return;
        }
        target.post(new Runnable() {
            public void run() {
                target.onPurchaseResponse(response, responseCode);
            }
        });
    }

    static void restoreResponse(final ResponseCode responseCode) {
        final BillingObserver target = current();
        if (target == null) {
            LOG.warn("InApp.Billing.restoreResponse no observer");
            return;
        }
        target.post(new Runnable() {
            public void run() {
                target.onRestoreResponse(responseCode);
            }
        });
    }
}
