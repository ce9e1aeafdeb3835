package game;

/**
 * Scene that transitions to another screen and calls back on the transition point.
 */
public final class ScreenTransition extends Scene {
    /** Number of frames to render transition for. */
    public static final int FRAME_COUNT = 15;

    /** Progress added per frame. */
    public static final float FRAME_STEP = 1f / FRAME_COUNT;

    private GameContext game;

    /** Callback run at the transition point. */
    private Runnable onFinish;

    /** Whether scene has completed. */
    private boolean finished;

    /** Whether the callback has been run. */
    private boolean triggered;

    /** Number of frames rendered. */
    private int frameCount;

    /** Scene to transition to. */
    private Scene next;

    public ScreenTransition(GameContext game) {
        this.game = game;
    }

    /**
     * Initiates the transition.
     *
     * @param callback called when transition animation is ready to
     *     switch to the next screen.
     */
    public final void start(Runnable callback, Scene next) {
        // Resets every flag, so one instance can run many transitions.
        this.frameCount = 0;
        this.triggered = false;
        this.finished = false;
        this.onFinish = callback;
        this.next = next;
    }

    @Override
    public final void onPress(int x, int y, int pointer, int button) {
    }

    @Override
    public final void onRelease(int x, int y, int pointer, int button) {
    }

    @Override
    public final void onMove(int x, int y, int pointer) {
    }

    @Override
    public final void onDispose() {
        super.onDispose();
        // The slide sound plays when this scene is disposed, after the base cleanup.
        game.getEffects().playSoundAlias("ui_wood_slide.wav");
    }

    @Override
    public final void draw() {
        // The callback fires on the first draw after update has marked the transition finished, so
        // the switch happens once progress has reached 1.
        frameCount++;

        if (finished && !triggered) {
            runOnce();
        }
    }

    /**
     * Runs the callback if it has not yet been run. Has no effect if
     * the callback has already been run.
     *
     * @return true if the callback was run by this call.
     */
    public final boolean runOnce() {
        // runOnce can also be called directly to switch early; the later draw then does nothing.
        if (triggered) {
            return false;
        }
        triggered = true;
        onFinish.run();
        return true;
    }

    @Override
    public final void update(float delta) {
        // Compute the transition progress; once it reaches 1 the
        // transition is finished.
        float delta2 = ((frameCount + delta) * FRAME_STEP);
        // Example: frameCount 14 with delta 0.5 gives 14.5/15 ≈ 0.97, which is still running;
        // frameCount 15 gives 1 and finishes. Progress is capped at 1. update needs start() to
        // have set next first.
        if (delta2 >= 1) {
            finished = true;
            delta2 = 1;
        }

        // Update the scene.
        next.update(0);

        // Render the transition.
        game.getScreenManager().getSupport().renderGate(delta2);
    }

    /** Returns the next scene. */
    public final Scene getNext() {
        return next;
    }
}
