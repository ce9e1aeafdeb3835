package com.badlogic.gdx.backends.android;

/**
 * Stand-in for the game engine's Android application configuration. Holds the fields the app
 * sets; the stand-in backend reads none of them.
 */
public class AndroidApplicationConfiguration {
    public boolean useGL20;
    public int depth;
    public int stencil;
    public boolean useAccelerometer;
    public boolean useCompass;
}
