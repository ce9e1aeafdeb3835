/*
 * Finds the first index holding a value, by linear scan, or -1 when absent.
 */
package app.util;

public final class ArrayUtils {
  public static int indexOf(Object val, Object[] vals) {
    // A null value is matched against null slots, so equals is never called on null.
    if (val == null) {
      for (int i = 0; i < vals.length; ++i)
        if (vals[i] == null)
          return i;
    } else {
      for (int i = 0; i < vals.length; ++i)
        if (val.equals(vals[i]))
          return i;
    }

    return -1;
  }
}
