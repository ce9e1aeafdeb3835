package com.badlogic.gdx;

/**
 * Stand-in for the game engine's input processor (touch part only); screen pixels, top-left
 * origin.
 */
public interface InputProcessor {
    boolean touchDown(int x, int y, int pointer);

    boolean touchUp(int x, int y, int pointer);

    boolean touchDragged(int x, int y, int pointer);
}
