/*
 * Contract behind FileSystems for file sizes, existence checks, path resolution and opening input
 * or output streams.
 */
package app.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileSystem {
  long getLength(File file);
  File resolvePath(String path);
  boolean exists(File file);
  InputStream openInput(File file) throws FileNotFoundException;
  OutputStream openOutput(File file) throws FileNotFoundException;
}
