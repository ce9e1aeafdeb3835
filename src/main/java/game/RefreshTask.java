/*
 * Runnable that calls InAppPurchaseManager.loadPurchases on the manager it was built with.
 */
package game;

final class RefreshTask implements Runnable {

    private InAppPurchaseManager manager;

    RefreshTask(InAppPurchaseManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        InAppPurchaseManager.loadPurchases(this.manager);
    }
}
