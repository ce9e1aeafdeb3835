package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;

/**
 * Stand-in for the game engine's Android application. Its view is a plain View that draws
 * nothing and forwards touches to the input processor. The listener runs on the main looper:
 * create and resize on start, render about 30 times a second while resumed, pause, resume and
 * dispose with the activity's lifecycle.
 */
public class AndroidApplication extends Activity {
    /**
     * libGDX calls the listener from its GL render thread; here every call is on the main thread,
     * so game callbacks and Android callbacks never run at the same time.
     */
    private static final long FRAME_MILLIS = 33;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ApplicationListener listener;
    private boolean created;
    private boolean paused;
    private boolean running;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                listener.render();
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    /** Layout parameters filling the parent. */
    public static FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Sets up the engine access point and returns the game view. */
    public View initializeForView(ApplicationListener listener,
            AndroidApplicationConfiguration config) {
        this.listener = listener;
        View view = new View(this) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (created) {
                    AndroidApplication.this.listener.resize(w, h);
                }
            }
        };
        AndroidInput input = new AndroidInput();
        view.setOnTouchListener(input);
        GL10 gl = new GL10();
        Gdx.app = this;
        Gdx.graphics = new AndroidGraphics(view);
        Gdx.audio = new AndroidAudio();
        Gdx.input = input;
        Gdx.files = new AndroidFiles();
        Gdx.gl = gl;
        Gdx.gl10 = gl;
        return view;
    }

    /** Finishes the activity. */
    public void exit() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In libGDX, create and the first resize follow the creation of the GL surface; here they
        // run in the first onStart, before onResume.
        if (listener != null && !created) {
            created = true;
            listener.create();
            listener.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (created) {
            if (paused) {
                paused = false;
                listener.resume();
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
                listener.pause();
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
            listener.dispose();
        }
    }
}
