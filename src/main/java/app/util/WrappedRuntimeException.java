/*
 * Unchecked exception whose message appends the cause's text and reuses the cause's stack trace.
 */
package app.util;

public final class WrappedRuntimeException extends RuntimeException {
  public WrappedRuntimeException(String msg, Throwable cause) {
    super(msg + ": " + cause.toString());
    setStackTrace(cause.getStackTrace());
  }
}
