package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import bg.billing.BillingConstants;
import bg.billing.PurchaseState;
import bg.billing.ResponseCode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the store app's in-app billing service (package com.android.vending, bound with
 * the action BillingConstants.BIND_ACTION). It speaks the Messenger protocol described in
 * bg.billing.BillingConstants and answers as the store answers a user who does not pay: billing
 * is supported, a purchase request ends canceled a second later (nothing charged, nothing owned),
 * a restore finds no purchases. Only a test's own call to payFor(productId) makes later purchases
 * of that product end purchased; the product is then owned at this store and restores report it.
 *
 * On a device the store app provides the service. Under Robolectric the start binds this one as
 * the device would, before the activity is created (Robolectric calls stay in test code):
 *
 *   Shadows.shadowOf(RuntimeEnvironment.getApplication())
 *       .setComponentNameAndServiceForBindServiceForIntent(
 *           new Intent(BillingConstants.BIND_ACTION).setPackage(BillingConstants.STORE_PACKAGE),
 *           new ComponentName(BillingConstants.STORE_PACKAGE, MarketBillingService.class.getName()),
 *           new MarketBillingService().onBind(null));
 *
 * Without it nothing answers the bind, and the game sees billing as not supported.
 */
public class MarketBillingService extends Service implements Handler.Callback {

    /** Products the user pays for when asked (set only by tests). */
    private static final Set paying = new HashSet();

    /** Products owned at the store: product id to order id. */
    private static final Map owned = new LinkedHashMap();

    private static int orderCount;

    /**
     * How long the user stays on the store's buy page before the purchase ends, so the game shows
     * its purchase spinner meanwhile.
     */
    private static final long BUY_PAGE_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private final Messenger messenger = new Messenger(handler);

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** Test hook: from now on the user pays for this product when a purchase asks for it. */
    public static synchronized void payFor(String productId) {
        paying.add(productId);
    }

    /** Test hook: back to a user who has paid for nothing and owns nothing. */
    public static synchronized void reset() {
        paying.clear();
        owned.clear();
    }

    @Override
    public boolean handleMessage(Message request) {
        final Messenger client = request.replyTo;
        final Bundle data = request.getData();
        final long requestId = data.getLong(BillingConstants.REQUEST_ID);
        switch (request.what) {
            case BillingConstants.CHECK_BILLING_SUPPORTED:
                answer(client, requestId, ResponseCode.RESULT_OK);
                break;
            case BillingConstants.REQUEST_PURCHASE: {
                final String productId = data.getString(BillingConstants.ITEM_ID);
                final String payload = data.getString(BillingConstants.DEVELOPER_PAYLOAD);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        buy(client, requestId, productId, payload);
                    }
                }, BUY_PAGE_MILLIS);
                break;
            }
            case BillingConstants.RESTORE_TRANSACTIONS: {
                final Map orders;
                synchronized (MarketBillingService.class) {
                    orders = new LinkedHashMap(owned);
                }
                for (Iterator it = orders.entrySet().iterator(); it.hasNext();) {
                    final Map.Entry entry = (Map.Entry) it.next();
                    // Each restored order carries the time of the restore and no payload, where
                    // the store reports the purchase's own time and payload.
                    order(client, (String) entry.getValue(), (String) entry.getKey(), null);
                }
                answer(client, requestId, ResponseCode.RESULT_OK);
                break;
            }
            default:
                answer(client, requestId, ResponseCode.RESULT_DEVELOPER_ERROR);
                break;
        }
        return true;
    }

    /** The end of the buy page: canceled, unless a test made the user pay for the product. */
    private static void buy(Messenger client, long requestId, String productId, String payload) {
        final String orderId;
        synchronized (MarketBillingService.class) {
            if (paying.contains(productId)) {
                orderId = "order." + (++orderCount);
                owned.put(productId, orderId);
            } else {
                orderId = null;
            }
        }
        if (orderId == null) {
            answer(client, requestId, ResponseCode.RESULT_USER_CANCELED);
        } else {
            answer(client, requestId, ResponseCode.RESULT_OK);
            order(client, orderId, productId, payload);
        }
    }

    private static void answer(Messenger client, long requestId, ResponseCode code) {
        final Bundle data = new Bundle();
        data.putLong(BillingConstants.REQUEST_ID, requestId);
        data.putInt(BillingConstants.RESPONSE_CODE, code.ordinal());
        send(client, BillingConstants.RESPONSE, data);
    }

    private static void order(Messenger client, String orderId, String productId, String payload) {
        final Bundle data = new Bundle();
        data.putString(BillingConstants.ORDER_ID, orderId);
        data.putString(BillingConstants.ITEM_ID, productId);
        data.putInt(BillingConstants.PURCHASE_STATE, PurchaseState.PURCHASED.ordinal());
        data.putLong(BillingConstants.PURCHASE_TIME, System.currentTimeMillis());
        data.putString(BillingConstants.DEVELOPER_PAYLOAD, payload);
        send(client, BillingConstants.PURCHASE_STATE_CHANGED, data);
    }

    private static void send(Messenger client, int what, Bundle data) {
        final Message answer = Message.obtain(null, what);
        answer.setData(data);
        try {
            client.send(answer);
        } catch (RemoteException e) {
            // The client is gone; nobody is left to answer.
        }
    }
}
