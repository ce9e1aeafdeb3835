/*
 * Sends billing requests to the store over Messenger IPC and turns its replies into Billing
 * reports. attach must be called first, because send uses the context to bind. Each request gets
 * an id and a Request entry in requests; while the store is not connected, the message waits in
 * waiting until onServiceConnected sends the queue in order. Replies reach a main-thread handler:
 * a RESPONSE is matched to its entry by id, and a state change is stored in the PurchaseDatabase
 * before it is reported.
 */
package bg.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Client of the store's billing service (protocol in BillingConstants). The first request binds
 * the service; requests made before it is connected wait and are sent on connection. Answers
 * arrive on the main thread: each order's new state is stored in the PurchaseDatabase, and every
 * answer is handed on through Billing to the registered observer.
 */
public class BillingService implements ServiceConnection, Handler.Callback {

    static final com.google.code.microlog4android.Logger
        LOG = com.google.code.microlog4android.LoggerFactory.getLogger(BillingService.class);

    /**
     * Set by attach; send and stateChanged both use it, so it must be set before the first
     * request.
     */
    private Context context;

    /**
     * The store, or null while it is not connected.
     */
    private Messenger store;

    /**
     * True from a successful bindService until unbind; it stays true while store is null after a
     * disconnect, so send then queues instead of binding again.
     */
    private boolean bound;

    private final Messenger replyTo =
        new Messenger(new Handler(Looper.getMainLooper(), this));

    /**
     * Messages made while the store is not connected, in request order; onServiceConnected drains
     * them and unbind clears them.
     */
    private final LinkedList waiting = new LinkedList();

    /**
     * Requests sent and not yet answered: request id (Long) to Request.
     */
    private final Map requests = new HashMap();

    /**
     * Starts at 1 and grows on every send, including one that fails, so an id is never reused.
     */
    private long nextRequestId = 1;

    public final void attach(Context context) {
        this.context = context;
    }

    /**
     * Sends the support check. Returns false if the store cannot be reached; otherwise the
     * answer comes later through BillingObserver.onSupportChecked.
     */
    public final boolean isSupported() {
        return send(BillingConstants.CHECK_BILLING_SUPPORTED, null, null);
    }

    /**
     * Sends a purchase request and returns true if it was sent. The store's answer comes through
     * onPurchaseResponse, and the order's outcome through onPurchaseStateChanged.
     */
    public final boolean requestPurchase(String productId, String developerPayload) {
        return send(BillingConstants.REQUEST_PURCHASE, productId, developerPayload);
    }

    /**
     * Asks the store for every order it holds; each comes back as a state change, then
     * onRestoreResponse.
     */
    public final boolean restoreTransactions() {
        return send(BillingConstants.RESTORE_TRANSACTIONS, null, null);
    }

    public final synchronized void unbind() {
        if (bound) {
            // unbindService throws for a connection that is not bound, so it is called only while
            // bound is true.
            context.unbindService(this);
        }
        bound = false;
        store = null;
        waiting.clear();
    }

    private synchronized boolean send(int kind, String productId, String developerPayload) {

        // The id goes into the Bundle so the store's RESPONSE can be matched back to this entry in
        // requests.
        final long requestId = nextRequestId++;

        final Bundle data = new Bundle();
        data.putLong(BillingConstants.REQUEST_ID, requestId);
        data.putString(BillingConstants.ITEM_ID, productId);
        data.putString(BillingConstants.DEVELOPER_PAYLOAD, developerPayload);

        final Message request = Message.obtain(null, kind);
        request.setData(data);
        request.replyTo = replyTo;

        if (store == null) {
            if (!bound) {
                final Intent intent = new Intent(BillingConstants.BIND_ACTION);
                intent.setPackage(BillingConstants.STORE_PACKAGE);
                bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                if (!bound) {
                    LOG.warn("InApp.BillingService could not bind to the store");
                    return false;
                }
            }
            // The entry is made before the message is queued, so its answer can be matched
            // whenever the queue is sent.
            requests.put(Long.valueOf(requestId), new Request(kind, productId));
            waiting.add(request);
            return true;
        }

        requests.put(Long.valueOf(requestId), new Request(kind, productId));
        // Sent at once while connected; a failed send returns false, and deliver removes its
        // entry.
        return deliver(request);
    }

    private boolean deliver(Message request) {
        try {
            store.send(request);
            return true;
        } catch (RemoteException e) {
            LOG.error("InApp.BillingService request failed", e);
            // Removes the entry send made for this id, so a later answer to it is logged as
            // unknown.
            requests.remove(Long.valueOf(request.getData().getLong(BillingConstants.REQUEST_ID)));
            return false;
        }
    }

    @Override
    public final synchronized void onServiceConnected(ComponentName name, IBinder service) {
        if (service == null) {
            // Nothing answers the bind: there is no store on this device.
            LOG.warn("InApp.BillingService no store service");
            unbind();
            requests.clear();
            return;
        }
        store = new Messenger(service);
        // removeFirst keeps the store receiving requests in the order they were made; a failed
        // send drops only its own entry.
        while (!waiting.isEmpty()) {
            deliver((Message) waiting.removeFirst());
        }
    }

    @Override
    public final synchronized void onServiceDisconnected(ComponentName name) {
        // The binding stays; requests made now wait until the store is connected again.
        LOG.warn("InApp.BillingService store disconnected");
        store = null;
    }

    /**
     * Takes the store's answers, on the main thread.
     */
    @Override
    public final boolean handleMessage(Message answer) {
        final Bundle data = answer.getData();
        // Only these two kinds are handled; returning false for any other lets the Handler's own
        // handleMessage see it.
        if (answer.what == BillingConstants.RESPONSE) {
            answered(data.getLong(BillingConstants.REQUEST_ID),
                    data.getInt(BillingConstants.RESPONSE_CODE));
            return true;
        }
        if (answer.what == BillingConstants.PURCHASE_STATE_CHANGED) {
            stateChanged(data);
            return true;
        }
        return false;
    }

    private void answered(long requestId, int responseCode) {

        final Request request;
        synchronized (this) {
            // Only the map access is locked, because send touches requests from other threads; the
            // reports run outside the lock.
            request = (Request) requests.remove(Long.valueOf(requestId));
        }
        if (request == null) {
            LOG.warn("InApp.BillingService answer to unknown request " + requestId);
            return;
        }

        final ResponseCode code = ResponseCode.fromCode(responseCode);
        // There is no default branch: an entry of any other kind is removed, but nothing is
        // reported.
        switch (request.kind) {
            case BillingConstants.CHECK_BILLING_SUPPORTED:
                // The support check reports the raw code, while the others report the mapped
                // ResponseCode, so 2 becomes RESULT_SERVICE_UNAVAILABLE.
                Billing.supportChecked(responseCode);
                break;
            case BillingConstants.REQUEST_PURCHASE:
                Billing.purchaseResponse(new PurchaseResponse(request.productId), code);
                break;
            case BillingConstants.RESTORE_TRANSACTIONS:
                Billing.restoreResponse(code);
                break;
        }
    }

    /**
     * Stores one order's new state, then reports it with the product's verified purchase count.
     */
    private void stateChanged(Bundle order) {

        final String productId = order.getString(BillingConstants.ITEM_ID);
        final PurchaseState state =
            PurchaseState.fromOrdinal(order.getInt(BillingConstants.PURCHASE_STATE));

        // A fresh database for each order, closed in finally, so a failure in addPurchase still
        // closes it and skips the report.
        final PurchaseDatabase database = new PurchaseDatabase(context);
        final int quantity;
        try {
            quantity = database.addPurchase(
                    order.getString(BillingConstants.ORDER_ID), productId, state,
                    order.getLong(BillingConstants.PURCHASE_TIME),
                    order.getString(BillingConstants.DEVELOPER_PAYLOAD));
        } finally {
            database.close();
        }

        Billing.purchaseStateChanged(state, productId, quantity);
    }

    /**
     * What a store answer is matched against: the request kind picks the report, and productId
     * fills the PurchaseResponse.
     */
    private static final class Request {

        final int kind;
        final String productId;

        Request(int kind, String productId) {
            this.kind = kind;
            this.productId = productId;
        }
    }
}
