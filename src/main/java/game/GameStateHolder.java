package game;

import app.texture.Image;

public final class GameStateHolder {
    public static final GroupIndex TEST_STAGE = null;

    /**
     * TEST_STAGE is null, so this is false and enabled starts true.
     */
    private static final boolean hasTestStage = TEST_STAGE != null;

    private static Image[] images = new Image[5];

    private static int count = 0;

    private static boolean loaded = false;

    private static boolean enabled = !hasTestStage;
}
