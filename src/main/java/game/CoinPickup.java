/*
 * A timed effect that stuns the spell passed to onHit. Its draw order is fixed at construction
 * from a tile id made from 50 and the game seed.
 */
package game;

public final class CoinPickup extends TimedEffect {

    private int maxHealth;


    public CoinPickup(GameContext game, float spawnX, float spawnY) {
        super(game, spawnX, spawnY, 200.0f, 8, true);
        this.maxHealth = ResourceIds.makeTileId(50, game.getSeed());
    }

    @Override public final int getDrawOrder() {
        return maxHealth;
    }

    @Override
    public final void onHit(Spell targetObj) {
        targetObj.applyStun();
    }
}
