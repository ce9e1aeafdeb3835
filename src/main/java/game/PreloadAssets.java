package game;

import app.texture.CacheConfig;

/**
 * Assets to preload.
 */
public final class PreloadAssets extends CacheConfig {
    /** Assets to preload. */
    private String[] assetNames = new String[] {
        "fonts", "loading", "playing_overlay", "title", "transition"
    };
}
