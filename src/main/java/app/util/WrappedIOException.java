package app.util;

import java.io.IOException;

public final class WrappedIOException extends IOException {

  /** Creates a new IOException carrying the message and
      original stack trace of cause. */
  public WrappedIOException(Throwable cause) {
    // Keeps only the cause's text and stack trace. The cause is not chained, so getCause returns
    // null.
    super(cause.toString());
    setStackTrace(cause.getStackTrace());
  }

  /** Creates a new IOException with a prefixed message, carrying
      the message and original stack trace of cause. */
  public WrappedIOException(String message, Throwable cause) {
    super(message + ": " + cause.toString());
    setStackTrace(cause.getStackTrace());
  }
}
