/*
 * Base for receivers of billing answers: subclasses implement the four callbacks, and Billing
 * delivers them through post.
 */
package bg.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers. Billing hands each answer to the registered observer through the
 * observer's handler, so every callback runs on the thread of that handler (the main thread).
 */
public abstract class BillingObserver {

    /**
     * Every answer is posted here, so the callbacks run on the thread that owns this handler's
     * looper.
     */
    private final Handler handler;

    /**
     * The activity is the one the purchases are made from; answers are posted to the handler.
     */
    public BillingObserver(Activity activity, Handler handler) {
        this.handler = handler;
    }

    /**
     * Answer to the support check, as the raw response code (0 = supported).
     */
    public abstract void onSupportChecked(int responseCode);

    /**
     * An order of the product changed state; quantity is the number of verified purchases of the
     * product stored after the change.
     */
    public abstract void onPurchaseStateChanged(PurchaseState purchaseState, String productId, int quantity);

    /**
     * The store's answer to a purchase request.
     */
    public abstract void onPurchaseResponse(PurchaseResponse response, ResponseCode responseCode);

    /**
     * The store's answer to a restore request, after all restored orders were reported.
     */
    public abstract void onRestoreResponse(ResponseCode responseCode);

    /**
     * Package-private and final, so only code in this package can queue answers, and subclasses
     * cannot change how they are delivered.
     */
    final void post(Runnable answer) {
        handler.post(answer);
    }
}
