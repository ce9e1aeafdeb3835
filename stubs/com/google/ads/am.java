package com.google.ads;

/**
 * Stand-in for the ad SDK's ad size (obfuscated); {@link #a} is the banner size.
 */
public final class am {
    /** Banner. */
    public static final am a = new am();

    private am() {
    }
}
