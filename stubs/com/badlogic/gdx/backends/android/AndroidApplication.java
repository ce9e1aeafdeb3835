package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.e_2;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.k;

/**
 * Stand-in for the game engine's Android application. Its view is a plain View that draws
 * nothing and forwards touches to the input processor. The listener runs on the main looper:
 * create and resize on start, render about 30 times a second while resumed, pause, resume and
 * dispose with the activity's lifecycle.
 */
public class AndroidApplication extends Activity {
    private static final long FRAME_MILLIS = 33;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private e_2 listener;
    private boolean created;
    private boolean paused;
    private boolean running;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                listener.b();
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    /** Layout parameters filling the parent. */
    public static FrameLayout.LayoutParams c() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** initializeForView: sets up the engine access point and returns the game view. */
    public View a(e_2 listener, s config) {
        this.listener = listener;
        View view = new View(this) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (created) {
                    AndroidApplication.this.listener.a(w, h);
                }
            }
        };
        AndroidInput input = new AndroidInput();
        view.setOnTouchListener(input);
        GL10 gl = new GL10();
        k.a = this;
        k.b = new AndroidGraphics(view);
        k.c = new AndroidAudio();
        k.d = input;
        k.e = new AndroidFiles();
        k.f = gl;
        k.g = gl;
        return view;
    }

    /** exit: finishes the activity. */
    public void b() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (listener != null && !created) {
            created = true;
            listener.a();
            listener.a(k.b.c(), k.b.d());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (created) {
            if (paused) {
                paused = false;
                listener.d();
            }
            if (!running) {
                running = true;
                handler.post(frame);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (created) {
            running = false;
            handler.removeCallbacks(frame);
            if (!paused) {
                paused = true;
                listener.c();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (created) {
            created = false;
            running = false;
            handler.removeCallbacks(frame);
            listener.e();
        }
    }
}
