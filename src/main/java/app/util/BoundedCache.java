/*
 * Holds the byte limit given at construction as a fixed field.
 */
package app.util;

/** A cache bounded to a number of bytes. */
public class BoundedCache {
  private final int maxBytes;

  public BoundedCache(final int maxBytes) {
    this.maxBytes = maxBytes;
  }
}
