package com.badlogic.gdx;

/**
 * Stand-in for the game engine's input processor (touch part only): a touch down, b touch up,
 * c touch dragged; screen pixels, top-left origin.
 */
public interface j {
    boolean a(int x, int y, int pointer);

    boolean b(int x, int y, int pointer);

    boolean c(int x, int y, int pointer);
}
