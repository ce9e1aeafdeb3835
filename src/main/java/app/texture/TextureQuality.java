/*
 * Declares three texture quality levels, ordered from HIGH down to LOW.
 */
package app.texture;

/**
 * Three quality levels; TexturePackManager starts at HIGH.
 */
public enum TextureQuality
{
    HIGH, MEDIUM, LOW
}
