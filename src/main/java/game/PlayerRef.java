package game;

/**
 * Holds one Element2 fixed at construction. There is no setter, so the reference never changes.
 */
public final class PlayerRef {
    private Element2 player;

    public PlayerRef(Element2 player) {
        this.player = player;
    }

    public final Element2 getPlayer() {
        return player;
    }
}
