package game;

import app.texture.Image;

public final class GameStateHolder {
    public static final GroupIndex NO_SCREEN = null;

    /**
     * NO_SCREEN is null, so this is false and enabled starts true.
     */
    private static final boolean hasNoScreen = NO_SCREEN != null;

    private static Image[] images = new Image[5];

    private static int count = 0;

    private static boolean loaded = false;

    private static boolean enabled = !hasNoScreen;
}
