package game;

import app.util.BudgetedTask;
import java.util.List;

final class ImagePrecacheListener extends BudgetedTask {
    private GameScreen2 owner;

    ImagePrecacheListener(GameScreen2 owner, List items) {
        super(items);
        this.owner = owner;
    }

    @Override
    public final boolean processItem(Object item, double budget) {
        owner.eventListener.onEvent("imagePrecacheComplete");
        return true;
    }
}
