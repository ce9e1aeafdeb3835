package app.util;

import java.io.IOException;

/** Thrown to indicate a resource or file cannot be decoded
    fully. */
public final class DecodeException extends IOException {
  /**
   * This is an IOException, so callers catching IOException also catch decode failures.
   */
  public DecodeException(String msg) {
    super(msg);
  }
}
