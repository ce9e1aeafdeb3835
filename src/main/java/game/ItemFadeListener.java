package game;

import app.body.TileMapLoader;
import app.util.BudgetedTask;
import java.util.List;

final class ItemFadeListener extends BudgetedTask {
    private final TileMapLoader assets;
    private InitialLoadScreen owner;

    ItemFadeListener(InitialLoadScreen owner, List items, TileMapLoader assets) {
        super(items);
        this.owner = owner;
        this.assets = assets;
    }

    /**
     * Items must be animation names; any other type throws ClassCastException. Each animation is
     * loaded once into the poly cache, and the budget is not consulted.
     */
    @Override
    public final boolean processItem(Object item, double budget) {
        String name = (String) item;
        assets.getObject(name);
        return true;
    }
}
