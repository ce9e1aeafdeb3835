package com.badlogic.gdx;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GLCommon;

/**
 * Stand-in for the game engine's static access point (the engine's Gdx class, obfuscated).
 * AndroidApplication fills the fields when it builds its view.
 */
public final class k {
    /** The application. */
    public static AndroidApplication a;
    /** Graphics: view size. */
    public static AndroidGraphics b;
    /** Audio: sound and music factory. */
    public static AndroidAudio c;
    /** Input: touch processor and state. */
    public static AndroidInput d;
    /** Files: asset handles. */
    public static AndroidFiles e;
    /** GL (common part); the same object as {@link #g}. */
    public static GLCommon f;
    /** GL 1.x. */
    public static GL10 g;

    private k() {
    }
}
