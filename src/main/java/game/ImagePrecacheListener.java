/*
 * Load-screen task whose processItem ignores the item and budget, records an imagePrecacheComplete
 * timing on the owner's game, and returns true.
 */
package game;

import app.util.BudgetedTask;
import java.util.List;

final class ImagePrecacheListener extends BudgetedTask {
    private InitialLoadScreen owner;

    ImagePrecacheListener(InitialLoadScreen owner, List items) {
        super(items);
        this.owner = owner;
    }

    @Override
    public final boolean processItem(Object item, double budget) {
        owner.game.recordTiming("imagePrecacheComplete");
        return true;
    }
}
