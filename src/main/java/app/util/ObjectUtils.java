package app.util;

import java.util.Arrays;

public final class ObjectUtils {
  /** Compares two objects with potentially null values. null is allowed for one or both
      of the objects being compared. */
  public static boolean equalsNullSafe(Object a, Object b) {
    if (a == b) return true;
    if (a == null || b == null) return false;

    // Only a's equals is called, so an asymmetric equals can answer differently with the arguments
    // swapped.
    return a.equals(b);
  }

  /** Compares two byte arrays for value equality. null is allowed for one or both. */
  public static boolean bytesEqual(byte[] a, byte[] b) {
    // Two nulls are equal, and null against an array is not.
    return Arrays.equals(a, b);
  }

  private ObjectUtils() {}
}
