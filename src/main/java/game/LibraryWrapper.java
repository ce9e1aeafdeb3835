/*
 * Connects the framework's application lifecycle and touch input to a GameContext. A static init
 * call must run once, before any instance is built; it installs the file system, image reader and
 * analytics sink, and keeps the display preferences for later events. Each lifecycle callback logs
 * an analytics event and then drives the game: create and resume reset GL state and reapply the
 * display size, render advances and draws one frame timed by the app clock, and pause stops audio
 * and saves progress. Touches are turned into world coordinates in one shared point before they go
 * to the screen manager.
 */
package game;

import app.geometry.IntPoint;
import app.graphics.Letterbox;
import app.graphics.QuadBatch;
import app.texture.ImageDecoder;
import app.texture.ImageSource;
import app.util.Analytics;
import app.util.AnalyticsSink;
import app.util.AppClock;
import app.util.FileSystem;
import app.util.FileSystems;
import app.util.Preferences;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.InputProcessor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bridges the framework's lifecycle and input callbacks to GameContext.
 */
public class LibraryWrapper
        implements ApplicationListener, InputProcessor {
    /**
     * Set by init and checked by the constructor, so a second init throws and an instance cannot
     * be built before init.
     */
    private static boolean initialized;
    /**
     * Only ever set to true, together with initialized, so isReady reports whether init has run.
     */
    private static boolean ready;
    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(LibraryWrapper.class);
    /**
     * Static so that create and dispose can read the scale and enabled flag that init was given.
     */
    private static Preferences displayInfo;
    /**
     * App clock value at the previous render; the difference from the current value is the frame
     * delta passed to game.update.
     */
    private double lastTime;
    /**
     * Last size passed to setDisplaySize; resume reapplies it, and resize compares against it.
     * Both are 0 until create runs.
     */
    private int displayWidth;
    private int displayHeight;
    /**
     * One scratch point reused by every touch callback; toWorld writes it and the caller reads x
     * and y right after, so it holds only the latest touch.
     */
    private final IntPoint touchPoint = new IntPoint((byte) 0);
    private GameContext game;

    /**
     * Wires the app-wide services once; throws IllegalStateException on any second call.
     */
    public static void init(FileSystem fileSystem, ImageSource reader, AnalyticsSink sink, Preferences info) {
        if (initialized) {
            throw new IllegalStateException("LW already initialized");
        }
        initialized = true;
        ready = true;
        FileSystems.setFileSystem(fileSystem);
        ImageDecoder.setReader(reader);
        Analytics.setSink(sink);
        displayInfo = info;
    }

    public static Preferences getDisplayInfo() {
        return displayInfo;
    }

    public static boolean isReady() {
        return ready;
    }

    public LibraryWrapper(GameContext game) {
        if (!initialized) {
            throw new IllegalStateException("LW must init before instantiation");
        }
        this.game = game;
    }

    /**
     * The framework reports touches with y measured down from the top edge, so in the unrotated
     * case y is flipped against the screen height before Letterbox maps it into world space. When
     * Letterbox reports a rotation, x and y are swapped instead and y is not flipped.
     */
    private void toWorld(int x, int y) {
        if (Letterbox.isRotated()) {
            Letterbox.screenToWorld(y, x, touchPoint);
        } else {
            Letterbox.screenToWorld(x, com.badlogic.gdx.Gdx.graphics.getHeight() - y, touchPoint);
        }
    }

    @Override
    public final boolean touchDown(int screenX, int screenY, int pointer) {
        toWorld(screenX, screenY);
        // Returns false, so the event is not marked as handled; button 0 is passed for every
        // touch.
        game.getScreenManager().onPress(touchPoint.x, touchPoint.y, pointer, 0);
        return false;
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer) {
        toWorld(screenX, screenY);
        game.getScreenManager().onRelease(touchPoint.x, touchPoint.y, pointer, 0);
        return false;
    }

    @Override
    public final boolean touchDragged(int screenX, int screenY, int pointer) {
        toWorld(screenX, screenY);
        game.getScreenManager().onMove(touchPoint.x, touchPoint.y, pointer);
        return false;
    }

    @Override
    public final void create() {
        log.info("LibraryWrapperLifecycle: create()");
        // The real screen size at startup, logged to analytics and then applied through
        // setDisplaySize.
        int width = com.badlogic.gdx.Gdx.graphics.getWidth();
        int height = com.badlogic.gdx.Gdx.graphics.getHeight();
        log.info("Initializing display " + width + "x" + height);
        Map params = new LinkedHashMap();
        params.put("displayWidth", String.valueOf(width));
        params.put("displayHeight", String.valueOf(height));
        params.put("displayDensity", String.valueOf(displayInfo.getScale()));
        params.put("installUuid", String.valueOf(game.getSessionInfo().getUuid()));
        params.put("installTime", String.valueOf(game.getSessionInfo().getStartTime()));
        params.put("installPackage", String.valueOf(game.getSessionInfo().getDeviceKey()));
        // Reads the preferences stored by init, so create must not run before init.
        params.put("audioMuted", String.valueOf(displayInfo.isEnabled()));
        Analytics.logEvent("lifecycleCreate", params);

        Letterbox.resetGlState();

        // Registers this wrapper for input before the game is initialized, so touches go straight
        // to the screen manager.
        com.badlogic.gdx.Gdx.input.setInputProcessor(this);

        // Runs before setDisplaySize, which asks game for its screen manager and resizes it.
        game.initialize();

        setDisplaySize(width, height);

        // Leaves the quad batch cleared and begun for the first frame.
        QuadBatch.clearAndBegin();
    }

    private void setDisplaySize(int w, int h) {
        displayWidth = w;
        displayHeight = h;

        // Stores the size first so that later resize calls can tell whether anything changed.
        game.getScreenManager().resize(w, h);
    }

    @Override
    public final void resume() {
        log.info("LibraryWrapperLifecycle: resume()");
        Map params = new LinkedHashMap();
        params.put("installUuid", String.valueOf(game.getSessionInfo().getUuid()));
        Analytics.logEvent("lifecycleResume", params);

        Letterbox.resetGlState();

        // resume gets no size from the framework, so the last stored size is applied again after
        // the GL state reset.
        setDisplaySize(displayWidth, displayHeight);

        QuadBatch.clearAndBegin();

        game.getScreenManager().requestResume();
    }

    @Override
    public final void render() {
        // The profiler marks split each frame into phases: input and render marks, then update,
        // present mark, draw, and idle mark.
        game.getProfiler().tick();

        game.getProfiler().markInput();
        game.getProfiler().markRender();

        double now = AppClock.now();
        // Delta is in the app clock's units and is narrowed to float for update; for example 100.0
        // then 100.5 gives 0.5.
        double delta = now - lastTime;
        lastTime = now;

        game.update((float) delta);

        game.getProfiler().markPresent();

        game.render();

        game.getProfiler().markIdle();
    }

    @Override
    public final void resize(int w, int h) {
        // An unchanged size returns early, with no analytics event and no screen manager resize.
        if ((w == displayWidth) && (h == displayHeight)) {
            return;
        }
        log.info("LibraryWrapperLifecycle: size changed from " +
                displayWidth + "x" + displayHeight + " to " + w + "x" + h);
        Map params = new LinkedHashMap();
        params.put("oldDisplayWidth", String.valueOf(displayWidth));
        params.put("oldDisplayHeight", String.valueOf(displayHeight));
        params.put("newDisplayWidth", String.valueOf(w));
        params.put("newDisplayHeight", String.valueOf(h));
        Analytics.logEvent("lifecycleResize", params);

        setDisplaySize(w, h);
    }

    @Override
    public final void pause() {
        log.info("LibraryWrapperLifecycle: pause()");

        StageManager gameState = game.getProgress();
        Map params = new LinkedHashMap();
        // Elapsed progress is divided by 30 and rounded; for example 900 becomes 30. Without
        // progress the value is the text unknown.
        params.put("playTimeSeconds", gameState != null ? String.valueOf(Math.round(gameState.getElapsed() / 30.0F)) : "unknown");

        Analytics.logEvent("lifecyclePause", params);

        // Progress, screen manager and effects are each null checked, so pause works on a partly
        // built game.
        ScreenManager screenManager = game.getScreenManager();
        if (screenManager != null) {
            screenManager.requestPause();
        }
        SoundPlayer audio = game.getEffects();
        if (audio != null) {
            audio.stop();
        }
        if (gameState != null) {
            // Saving happens last, after the screen is paused and audio stopped.
            gameState.saveIfDirty();
        }
    }

    @Override
    public final void dispose() {
        log.info("LibraryWrapperLifecycle: dispose()");
        Map params = new LinkedHashMap();
        params.put("audioMuted", String.valueOf(displayInfo.isEnabled()));
        Analytics.logEvent("lifecycleDispose", params);
        // The session is ended after the final event has been logged, so that event is still part
        // of it.
        Analytics.endSession();

        game.getResourceManager().dispose();
    }
}
