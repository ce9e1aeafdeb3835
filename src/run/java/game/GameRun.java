/*
 * A single JUnit test run under Robolectric with the device qualifiers. It reads the script path
 * from the script property and boots a Device with or without the store according to the store
 * property. It then performs each non-blank, non-comment line, prints the line with the resulting
 * state and any dialog text, and finally closes the device.
 */
package game;

import java.io.BufferedReader;
import java.io.FileReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the game as a device would and plays a script on it (see README): one action a line,
 * {@code tap X Y}, {@code drag X1 Y1 X2 Y2}, {@code back}, {@code wait SECONDS},
 * {@code background}, {@code foreground}, and {@code #} comments. After each line the screen state
 * is printed, with the lines of the stage select dialog while it is shown. Run with
 * {@code mvn -q test -Dtest=GameRun -Dscript=FILE}; without a script the example runs.
 * With {@code -Dstore=false} no store's billing service is installed on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class GameRun {
  @Test
  public void play() throws Exception {
    String script = System.getProperty("script", "src/run/scripts/example.txt");
    // Only the exact value "false" turns the store off; a missing property or any other value
    // keeps it.
    Device device = new Device(!"false".equals(System.getProperty("store")));
    BufferedReader in = new BufferedReader(new FileReader(script));
    try {
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#"))
          continue;
        device.perform(line);
        String dialog = device.stageSelectDialog();
        // For example, a tap that leaves the stage select screen open with no dialog prints "> tap
        // 400 240  ->  SELECT_STAGE".
        System.out.println("> " + line + "  ->  " + device.state() + (dialog == null ? "" : "  [" + dialog + "]"));
      }
    } finally {
      in.close();
    }
    // Reached only when every line succeeds; an exception skips close and the closing message.
    device.close();
    System.out.println("> end of script");
  }
}
