/*
 * Drives the game's Android activity under Robolectric for scripted runs. The constructor can
 * register the billing service binding, clears cached process state between boots, builds the
 * activity through create, start, resume and visible, and then runs the looper for a second. Input
 * methods dispatch MotionEvents and KeyEvents to the activity and then wait a fixed time so the
 * game can react. run advances the main looper one 33 ms frame at a time and sleeps to keep
 * wall-clock pace. Private fields are read by reflection to report the screen state and the dialog
 * text.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import bg.billing.BillingConstants;
import com.android.vending.billing.MarketBillingService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the device that the game runs on: an 800x480 display (the design size, so screen
 * and game coordinates agree) with touch, the back key and the activity's lifecycle. Robolectric
 * creates, starts and resumes the activity as Android would; the main looper runs in real time, so
 * the engine stand-in's frame loop paces frames as on a device. Use it inside a Robolectric run
 * with the qualifiers {@link #QUALIFIERS}. The store's billing service (the stand-in in stubs/) is
 * bound as a device's store would be.
 */
public class Device {
  public static final String QUALIFIERS = "w800dp-h480dp-land-mdpi";
  /**
   * About 30 frames a second; each loop in run idles the looper by this much.
   */
  private static final long FRAME_MILLIS = 33;

  private final ActivityController<BumbledoreAndroid> controller;
  /**
   * Static, so it outlives Device instances within one JVM. Comparing it with the current
   * application tells a restart in the same test from the first boot of a new test.
   */
  private static Object lastApplication;

  /** Starts the game's activity, with the store's billing service installed, and lets it run for a second. */
  public Device() throws InterruptedException {
    this(true);
  }

  /** Starts the game's activity and lets it run for a second; without the store, billing is not supported. */
  public Device(boolean withStore) throws InterruptedException {
    if (withStore) {
      // Makes bindService for the store's bind action and package resolve to the binder of a new
      // MarketBillingService.
      shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
          new Intent(BillingConstants.BIND_ACTION).setPackage(BillingConstants.STORE_PACKAGE),
          new ComponentName(BillingConstants.STORE_PACKAGE, MarketBillingService.class.getName()),
          new MarketBillingService().onBind(null));
    }
    Object application = RuntimeEnvironment.getApplication();
    // Skipped on the first boot in the JVM, when nothing has been cached yet.
    if (lastApplication != null)
      clearProcessState(application != lastApplication);
    lastApplication = application;
    controller = Robolectric.buildActivity(BumbledoreAndroid.class);
    controller.create().start().resume().visible();
    run(1);
  }

  public BumbledoreAndroid activity() {
    return controller.get();
  }

  /** The game that the activity built. */
  public GameContext game() {
    try {
      // The field is private on the activity, so it is read by reflection. If it is missing, this
      // throws IllegalStateException.
      Field field = BumbledoreAndroid.class.getDeclaredField("gameContext");
      field.setAccessible(true);
      return (GameContext) field.get(controller.get());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The screen state, or "-" before the screens exist. */
  public String state() {
    GameContext game = game();
    return game == null || game.getScreenManager() == null ? "-" : String.valueOf(game.getScreenManager().getState());
  }

  /** The two lines of the stage select dialog (honeycombs still needed, or a stage's release time) while it is shown, else null. */
  public String stageSelectDialog() throws ReflectiveOperationException {
    // The dialog is looked up only on the stage select screen, so any other state returns null
    // without calling getStageSelectScreen.
    Dialog dialog = state().equals("SELECT_STAGE") ? game().getScreenManager().getStageSelectScreen().dialog : null;
    if (dialog == null || !dialog.isShown())
      return null;
    Field text = Dialog.class.getDeclaredField("text"), subtext = Dialog.class.getDeclaredField("subtext");
    text.setAccessible(true);
    subtext.setAccessible(true);
    return text.get(dialog) + " / " + subtext.get(dialog);
  }

  /** Carries out one script line: tap, drag, back, wait, background or foreground. */
  public void perform(String line) throws InterruptedException {
    // Tokens split on runs of whitespace. A missing argument throws
    // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException from num.
    String[] a = line.trim().split("\\s+");
    if (a[0].equals("tap")) {
      tap(num(a[1]), num(a[2]));
    } else if (a[0].equals("drag")) {
      drag(num(a[1]), num(a[2]), num(a[3]), num(a[4]));
    } else if (a[0].equals("back")) {
      back();
    } else if (a[0].equals("wait")) {
      run(num(a[1]));
    } else if (a[0].equals("background")) {
      // Only a pause, with no stop, followed by a short run so the game can react; foreground
      // resumes and waits longer.
      controller.pause();
      run(0.2);
    } else if (a[0].equals("foreground")) {
      controller.resume();
      run(0.5);
    } else {
      throw new IllegalArgumentException("Unknown action: " + a[0]);
    }
  }

  public void tap(float x, float y) throws InterruptedException {
    touch(MotionEvent.ACTION_DOWN, x, y);
    run(0.1);
    touch(MotionEvent.ACTION_UP, x, y);
    run(0.5);
  }

  /** Presses at the first point, moves to the second over about 0.4 seconds and releases. */
  public void drag(float x1, float y1, float x2, float y2) throws InterruptedException {
    touch(MotionEvent.ACTION_DOWN, x1, y1);
    run(0.1);
    for (int i = 1; i <= 10; i++) {
      // Ten evenly spaced moves. For a drag from (0, 0) to (100, 50), i = 5 gives (50, 25), and
      // the last move lands exactly on the end point.
      touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
      run(0.04);
    }
    touch(MotionEvent.ACTION_UP, x2, y2);
    run(0.5);
  }

  public void back() throws InterruptedException {
    KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    controller.get().dispatchKeyEvent(down);
    // changeAction copies the down event with the up action, so both share the key code and times.
    controller.get().dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
    run(0.5);
  }

  /** Pauses, stops and destroys the activity. */
  public void close() {
    controller.pause().stop().destroy();
  }

  public void touch(int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // The down time and event time are both now, with meta state 0. The event is recycled once it
    // has been dispatched.
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    controller.get().getWindow().getDecorView().dispatchTouchEvent(event);
    event.recycle();
  }

  /** Runs the main looper in real time for the given number of seconds. */
  public static void run(double seconds) throws InterruptedException {
    // This is wall-clock time, so run(1) takes about a second and run(0) runs no frame. Each loop
    // idles the looper's clock by 33 ms and sleeps for what is left; if idling took 10 ms, it
    // sleeps 23 ms.
    long end = System.currentTimeMillis() + (long) (seconds * 1000);
    while (System.currentTimeMillis() < end) {
      long next = System.currentTimeMillis() + FRAME_MILLIS;
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
      long left = next - System.currentTimeMillis();
      if (left > 0)
        Thread.sleep(left);
    }
  }

  /**
   * A later boot in the same JVM is a restart of the game's process: the caches that a new process
   * would start without are cleared (the install log read at start-up, the asset file lengths). The
   * first boot of another test is a fresh install: the game's saved files go too.
   */
  private static void clearProcessState(boolean freshInstall) {
    if (freshInstall) {
      // The parent of a resolved file name is the directory holding the game's saved files.
      // listFiles returns null when that directory does not exist, which the loop guard checks.
      File[] saved = app.util.FileSystems.resolvePath("x").getParentFile().listFiles();
      for (int i = 0; saved != null && i < saved.length; i++)
        saved[i].delete();
    }
    try {
      Field log = InstallLogs.class.getDeclaredField("installLog");
      log.setAccessible(true);
      // The field is static, so it is read and set with a null target.
      log.set(null, null);
      Field system = app.util.FileSystems.class.getDeclaredField("fileSystem");
      system.setAccessible(true);
      Field lengths = AssetResolver.class.getDeclaredField("lengthCache");
      lengths.setAccessible(true);
      ((java.util.Map) lengths.get(system.get(null))).clear();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static float num(String s) {
    return Float.parseFloat(s);
  }
}
