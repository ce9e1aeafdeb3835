package app.texture;

/**
 * Three filter levels; TexturePackManager starts at HIGH.
 */
public enum TextureFilter2
{
    HIGH, MEDIUM, LOW
}
