/*
 * Load-screen task that ignores each item and the budget; processItem returns true for every item.
 */
package game;

import app.util.BudgetedTask;
import java.util.List;

final class ReadyListener extends BudgetedTask {
    private InitialLoadScreen owner;

    ReadyListener(InitialLoadScreen owner, List items) {
        super(items);
        this.owner = owner;
    }

    @Override
    public final boolean processItem(Object item, double budget) {
        return true;
    }
}
