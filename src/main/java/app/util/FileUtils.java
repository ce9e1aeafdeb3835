package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
  private static final com.google.code.microlog4android.Logger logger = com.google.code.microlog4android.LoggerFactory.getLogger(FileUtils.class);
  /** Removes an extension from a file name (or path). If no extension is present,
      the string passed in is returned unaltered. This simply removes anything after
      (and including) the last period. */
  public static String stripExtension(String name) {
    // Only the last dot counts, so "a.tar.gz" gives "a.tar". A dot in a folder name cuts the path
    // there when the file has no extension.
    int lastDot = name.lastIndexOf('.');
    if (lastDot != -1) {
      return name.substring(0, lastDot);
    } else
      return name;
  }

  /** Canonicalize a file; fall back to just making it absolute if that fails. */
  public static File canonicalize(File f) {
    try {
      return f.getCanonicalFile();
    } catch (IOException e) {
    }
    // Reached when canonicalizing throws. The absolute path keeps any "." or ".." segments.
    return f.getAbsoluteFile();
  }

  /** Lists all subfolders of this folder, recursively. */
  public static List listFilesRecursive(final File folder) {
    final List result = new ArrayList();
    // With recurse set and filesOnly off, this collects folders at every depth and adds no plain
    // files.
    collectFiles(result, folder, null, true, false);
    return result;
  }
  
  // Walk some file tree and add all files or subfolders found to dest.
  // Recurse for subfolders if recurse is set.
  // If filter is null, all files and folders are accepted; otherwise, the
  // file/folder name must be accepted by filter.
  private static void collectFiles(final List dest, final File parent,
                                   final FilenameFilter filter, final boolean recurse,
                                   final boolean filesOnly) {
    // list returns null when parent is not a readable folder, which just skips it.
    String []entries = parent.list();
    if (entries != null) {
      for (final String oneName : entries) {
        // A folder rejected by the filter is not descended into.
        if (filter == null || filter.accept(parent, oneName)) {
          final File nextFile = new File(parent, oneName);
          if (nextFile.isFile()) {
            if (filesOnly)
              dest.add(nextFile);
          } else if (recurse) {
            if (! filesOnly)
              dest.add(nextFile);
            collectFiles(dest, nextFile, filter, recurse, filesOnly);
          }
        }
      }
    }
  }

  /** Makes a copy of the file src with the given target name. Overwrites target if needed. */
  public static void copyFile(File src, File target) throws IOException {
    // Missing target folders are created first. mkdirs' result is not checked, so a failure shows
    // up when opening the output.
    final File targetParent = target.getParentFile();
    if (targetParent != null)
      targetParent.mkdirs();

    InputStream in = null;
    OutputStream out = null;
    try {
      in = new BufferedInputStream(FileSystems.openInput(src), 8192);
      out = new BufferedOutputStream(FileSystems.openOutput(target), 8192);
      ByteUtils.copy(in, out);
    } finally {
      if (in != null) in.close();
      if (out != null) out.close();
    }
  }

  /** Returns the relative path from folder to file as a string (with forward slashes),
      or null if file isn't contained in folder. */
  public static String relativePath(File folder, File file) {
    if (folder == null) return null;

    File currentSearch = file;
    while (currentSearch != null) {
      // File.equals compares path strings, so folder and file must be given in the same form, both
      // absolute or both relative, to match.
      if (currentSearch.equals(folder)) {
        String baseStr = currentSearch.getAbsolutePath();
        String targetStr = file.getAbsolutePath();

        // The file is the folder itself.
        if (targetStr.length() <= baseStr.length())
          return "";        
        // Root "/" already ends in the separator, so only one character is skipped. Folder /a with
        // file /a/b/c gives "b/c".
        return targetStr.substring(baseStr.equals("/") ? 1 : baseStr.length() + 1).replace('\\', '/');
      }
      currentSearch = currentSearch.getParentFile();
    }
    
    return null;
  }

  /** Returns the parent part of a path specified with forward slashes. Same as with
      File.getParent, but works on a string without being tied to the current platform. */
  public static String parentPath(String path) {
    // "a/b/c" gives "a/b". A name without a slash gives "".
    if (path.indexOf('/') == -1) return "";
    return path.substring(0, path.lastIndexOf('/'));
  }

  /** Returns just the file name part of a path specified with forward slashes. Same as with
      File.getName, but works on a string without being tied to the current platform. */
  public static String fileName(String path) {
    // With no slash lastIndexOf is -1, so the whole path is returned.
    return path.substring(path.lastIndexOf('/') + 1);
  }
}
