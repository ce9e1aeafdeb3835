/*
 * Runnable that adds a set of entries to the manager's restoredProducts and then calls
 * setRestoreAvailable, both while holding the lock on restoredProducts.
 */
package game;

import java.util.Set;

final class PendingAddTask implements Runnable {

    private InAppPurchaseManager manager;
    private final Set pending;

    PendingAddTask(InAppPurchaseManager manager, Set pending) {
        this.manager = manager;
        this.pending = pending;
    }

    @Override
    public final void run() {
        synchronized (this.manager.restoredProducts) {
            this.manager.restoredProducts.addAll(this.pending);
            InAppPurchaseManager.setRestoreAvailable(this.manager);
        }
    }
}
