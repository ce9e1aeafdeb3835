package com.google.ads;

/**
 * Stand-in for the ad SDK's ad size; only the banner size.
 */
public final class AdSize {
    /** Banner. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
