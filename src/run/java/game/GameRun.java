package game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the game as a device would: the activity is created, started and resumed by Robolectric,
 * and the engine stand-in's frame loop runs in real time. The device stand-in is an 800x480 display
 * driven by a plain-text script, one action a line:
 * <pre>
 *   tap X Y                  touch down and up at (X, Y)
 *   drag X1 Y1 X2 Y2         press at (X1, Y1), move to (X2, Y2) over a short time, release
 *   back                     the back key
 *   wait SECONDS             let the game run
 *   background / foreground  the activity paused / resumed
 *   # ...                    a comment
 * </pre>
 * After each action the screen state is printed. Run with
 * {@code mvn -q test -Dtest=GameRun -Dscript=FILE}; without a script the example runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameRun {
  private static final long FRAME_MILLIS = 33;

  private ActivityController<BumbledoreAndroid> controller;

  @Test
  public void play() throws Exception {
    String script = System.getProperty("script", "src/run/scripts/example.txt");
    controller = Robolectric.buildActivity(BumbledoreAndroid.class);
    controller.create().start().resume().visible();
    run(1);
    BufferedReader in = new BufferedReader(new FileReader(script));
    try {
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#"))
          continue;
        perform(line.split("\\s+"));
        System.out.println("> " + line + "  ->  " + state());
      }
    } finally {
      in.close();
    }
    controller.pause().stop().destroy();
    System.out.println("> end of script");
  }

  private void perform(String[] a) throws Exception {
    if (a[0].equals("tap")) {
      touch(MotionEvent.ACTION_DOWN, num(a[1]), num(a[2]));
      run(0.1);
      touch(MotionEvent.ACTION_UP, num(a[1]), num(a[2]));
      run(0.5);
    } else if (a[0].equals("drag")) {
      float x1 = num(a[1]), y1 = num(a[2]), x2 = num(a[3]), y2 = num(a[4]);
      touch(MotionEvent.ACTION_DOWN, x1, y1);
      run(0.1);
      for (int i = 1; i <= 10; i++) {
        touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        run(0.04);
      }
      touch(MotionEvent.ACTION_UP, x2, y2);
      run(0.5);
    } else if (a[0].equals("back")) {
      controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      run(0.5);
    } else if (a[0].equals("wait")) {
      run(num(a[1]));
    } else if (a[0].equals("background")) {
      controller.pause();
      run(0.2);
    } else if (a[0].equals("foreground")) {
      controller.resume();
      run(0.5);
    } else {
      throw new IllegalArgumentException("Unknown action: " + a[0]);
    }
  }

  private static float num(String s) {
    return Float.parseFloat(s);
  }

  private void touch(int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    View root = controller.get().getWindow().getDecorView();
    root.dispatchTouchEvent(event);
    event.recycle();
  }

  /** Runs the main looper in real time for the given number of seconds. */
  private static void run(double seconds) throws InterruptedException {
    long end = System.currentTimeMillis() + (long) (seconds * 1000);
    while (System.currentTimeMillis() < end) {
      long next = System.currentTimeMillis() + FRAME_MILLIS;
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
      long left = next - System.currentTimeMillis();
      if (left > 0)
        Thread.sleep(left);
    }
  }

  private String state() throws Exception {
    Field field = BumbledoreAndroid.class.getDeclaredField("gameContext");
    field.setAccessible(true);
    GameContext game = (GameContext) field.get(controller.get());
    return game == null || game.getScreenManager() == null ? "-" : String.valueOf(game.getScreenManager().getState());
  }
}
