package com.badlogic.gdx;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;

/**
 * Stand-in for the game engine's static access point (libGDX's Gdx).
 * AndroidApplication fills the fields when it builds its view.
 */
public final class Gdx {
    /**
     * libGDX types these as its Application, Graphics, Audio, Input and Files interfaces, not
     * backend classes.
     */
    public static AndroidApplication app;
    /** View size. */
    public static AndroidGraphics graphics;
    /** Sound and music factory. */
    public static AndroidAudio audio;
    /** Touch processor and state. */
    public static AndroidInput input;
    /** Asset handles. */
    public static AndroidFiles files;
    /** GL (common part); the same object as {@link #gl10}. */
    public static GLCommon gl;
    /** GL 1.x. */
    public static GL10 gl10;

    private Gdx() {
    }
}
