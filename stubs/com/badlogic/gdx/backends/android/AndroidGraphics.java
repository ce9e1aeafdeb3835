package com.badlogic.gdx.backends.android;

import android.util.DisplayMetrics;
import android.view.View;

/**
 * Stand-in for the game engine's Android graphics: the size of the game view (the display size
 * until the view has been laid out).
 */
public class AndroidGraphics {
    private final View view;

    AndroidGraphics(View view) {
        this.view = view;
    }

    public int getWidth() {
        int w = view.getWidth();
        return w > 0 ? w : metrics().widthPixels;
    }

    public int getHeight() {
        int h = view.getHeight();
        return h > 0 ? h : metrics().heightPixels;
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }
}
