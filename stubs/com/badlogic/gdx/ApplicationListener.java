package com.badlogic.gdx;

/**
 * Stand-in for the game engine's application listener.
 */
public interface ApplicationListener {
    void create();

    void resize(int width, int height);

    void render();

    void pause();

    void resume();

    void dispose();
}
