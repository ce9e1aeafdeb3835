package com.badlogic.gdx.backends.android;

/**
 * Stand-in for the game engine's Android application configuration (obfuscated). Holds the
 * fields the app sets; the stand-in backend reads none of them.
 */
public class s {
    public boolean a;
    public int f;
    public int g;
    public boolean i;
    public boolean j;
}
