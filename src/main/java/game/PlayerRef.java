package game;

/**
 * Holds one Element fixed at construction. There is no setter, so the reference never changes.
 */
public final class PlayerRef {
    private Element player;

    public PlayerRef(Element player) {
        this.player = player;
    }

    public final Element getPlayer() {
        return player;
    }
}
