package app.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/** Global delegator to a concrete FileSystem instance that handles actual file
    IO. The instance must be set with setFileSystem before use. */
public class FileSystems {

  /**
   * Must be called first. Until then every method here throws NullPointerException.
   */
  public static void setFileSystem(final FileSystem val) {
    fileSystem = val;
  }

  public static long getLength(File f) {
    return fileSystem.getLength(f);
  }

  public static boolean exists(File f) {
    return fileSystem.exists(f);
  }

  public static File resolvePath(String name) {
    return fileSystem.resolvePath(name);
  }

  public static InputStream openInput(File f) throws FileNotFoundException {
    return fileSystem.openInput(f);
  }

  public static OutputStream openOutput(File f) throws FileNotFoundException {
    return fileSystem.openOutput(f);
  }

  private static FileSystem fileSystem;
}
