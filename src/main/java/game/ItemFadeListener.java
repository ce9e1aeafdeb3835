package game;

import app.body.TileMapLoader;
import app.util.BudgetedTask;
import java.util.List;

final class ItemFadeListener extends BudgetedTask {
    private final TileMapLoader assets;
    private GameScreen2 owner;

    ItemFadeListener(GameScreen2 owner, List items, TileMapLoader assets) {
        super(items);
        this.owner = owner;
        this.assets = assets;
    }

    /**
     * Items must be animation names; any other type throws ClassCastException. Each animation is
     * updated once at time zero, and the budget is not consulted.
     */
    @Override
    public final boolean processItem(Object item, double budget) {
        String name = (String) item;
        AnimatedTile tile = assets.getAnimation(name);
        tile.update(0f);
        return true;
    }
}
