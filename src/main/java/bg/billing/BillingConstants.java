package bg.billing;

/**
 * Constants for InApp Purchases.
 */
public final class BillingConstants {
    
    /**
     * Marks that no time is set.
     */
    public static long NO_TIME = -1;

    /**
     * Intent action and package that the store's billing service is bound with.
     */
    public static final String BIND_ACTION =
        "com.android.vending.billing.MarketBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    // Protocol with the bound store service. The binder is a Messenger. A request is a Message
    // whose what is the request kind, whose data Bundle holds REQUEST_ID (and ITEM_ID and
    // DEVELOPER_PAYLOAD for a purchase), and whose replyTo is the client's Messenger. The store
    // answers to replyTo: what = RESPONSE with REQUEST_ID and RESPONSE_CODE (a raw ResponseCode)
    // once per request, and what = PURCHASE_STATE_CHANGED with ORDER_ID, ITEM_ID, PURCHASE_STATE
    // (a raw PurchaseState), PURCHASE_TIME (ms) and DEVELOPER_PAYLOAD once per order it reports.
    // Example: a restore that finds one order gives one PURCHASE_STATE_CHANGED, then RESPONSE 0.

    public static final int CHECK_BILLING_SUPPORTED = 1;
    public static final int REQUEST_PURCHASE = 2;
    public static final int RESTORE_TRANSACTIONS = 3;
    public static final int RESPONSE = 4;
    public static final int PURCHASE_STATE_CHANGED = 5;

    public static final String REQUEST_ID = "REQUEST_ID";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String ITEM_ID = "ITEM_ID";
    public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String ORDER_ID = "ORDER_ID";
    public static final String PURCHASE_STATE = "PURCHASE_STATE";
    public static final String PURCHASE_TIME = "PURCHASE_TIME";
}
