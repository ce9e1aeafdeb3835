package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ByteUtils {
  private static final com.google.code.microlog4android.Logger logger = com.google.code.microlog4android.LoggerFactory.getLogger(ByteUtils.class);
  
  /** Returns the full content from the given file. */
  public static byte[] readFile(File file) throws IOException {
    final InputStream in = FileSystems.openInput(file);
    try {
      // The whole file goes into one array, so its length must fit an int.
      final byte[] out = new byte[(int)FileSystems.getLength(file)];
      int pos = 0;      
      while (pos != out.length) {
        // Reads at most 8 MB per call. Short reads just loop.
        int numRead = in.read(out, pos, Math.min(out.length - pos, 8 * 1024 * 1024));
        // A file that is shorter than its reported length ends here.
        if (numRead == -1)
          throw new IOException("Unexepected EOF reached at offset " + pos + " on total of " + out.length);
        pos += numRead;
      }
      return out;
    } finally {
      in.close();
    }

  }

  public static byte[] readAll(InputStream input) throws IOException {
    final InputStream bufferedInput = new BufferedInputStream(input, 8192);
    // available() is only a size hint. At least 256 bytes are reserved.
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(256, input.available()));

    ByteUtils.copy(bufferedInput, buffer);
    return buffer.toByteArray();
  }

  /** Writes the given file to disk at `file`. */
  public static void writeFile(byte[] content, File file) throws IOException {
    OutputStream out = new BufferedOutputStream(FileSystems.openOutput(file));
    try {
      // Closing out also flushes the buffered bytes to the file.
      out.write(content, 0, content.length);
    } finally {
      out.close();
    }    
  }

  /** Copies all data until EOF from input to output. Returns total number of bytes copied. */
  public static int copy(InputStream input, OutputStream output) throws IOException {
    int total = 0;
    // One static buffer is shared by copy, deflate and decompress. The lock serializes them across
    // threads, so a long copy blocks the others. Neither stream is closed here.
    synchronized (sharedBuffer) {
      while (true) {
        int count = input.read(sharedBuffer);
        if (count == -1)
          break;
        output.write(sharedBuffer, 0, count);
        total += count;
      }
    }
    return total;
  }

  /** Returns a new byte array holding the given bytes compressed with deflate. */
  public static byte[] compress(byte[] bytes) {
    return deflate(bytes);
  }

  private static byte[] deflate(byte[] bytes) {
    // finish() comes before the loop so deflate runs to the end of the input and finished()
    // becomes true.
    final Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
    deflater.setInput(bytes);
    deflater.finish();

    // The input length is only a starting size. The stream grows as needed.
    final ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
    try {
      synchronized(sharedBuffer) {
        while (! deflater.finished()) {
          int count = deflater.deflate(sharedBuffer);
          out.write(sharedBuffer, 0, count);
        }
      }
    } finally {
      // Frees the native buffers now instead of at collection.
      deflater.end();
    }

    return out.toByteArray();
  }

  /** Returns the fully decompressed value from the given compressed bytes.
      Throws if the content is invalid. */
  public static byte[] decompress(byte[] bytes) throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
    final Inflater inflater = new Inflater();

    // Corrupt input surfaces as an IOException from read.
    final InputStream in = new InflaterInputStream(new ByteArrayInputStream(bytes), inflater);

    try {
      synchronized(sharedBuffer) {
        while (true) {
          int count = in.read(sharedBuffer);
          if (count == -1)
            break;
          out.write(sharedBuffer, 0, count);
        }
      }
    } finally {
      // Closing the stream does not end an inflater passed in, so it is ended here.
      inflater.end();
      in.close();
    }

    return out.toByteArray();
  }

  /** Re-usable buffer used whenever copying, zipping or unzipping content. */
  private final static byte[] sharedBuffer = new byte[8*1024];

  private final static byte[] spareBuffer = new byte[8*1024];
}
