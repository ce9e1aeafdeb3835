/*
 * Formats numbers for display: pluralize adds an s unless the count is exactly 1, so 0 gives
 * "words", and formatDecimal uses the cached two-place DecimalFormat.
 */
package app.util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
* Helper methods for formatting numbers.
*/

public final class NumberFormats {
  public static String pluralize(final String word, int count) {
    return (count == 1) ? word : word + "s";
  }
  
  public static String formatDecimal(double num) {
    // NaN skips DecimalFormat and uses String.valueOf's text.
    if (Double.isNaN(num))
      return String.valueOf(num);
    return ((DecimalFormat) FORMATS.get(2)).format(num);
  }

  private final static Map FORMATS = new HashMap();  // from number of decimal places, to format
  static {
    StringBuilder fmt = new StringBuilder("0.");
    int leastCount = 1;
    // Builds patterns 0.0 through 0.000000000, keyed by 1 to 9 places; e.g. key 2 maps to 0.00.
    for (int i = leastCount; i < 10; ++i) {
      fmt.append("0");
      FORMATS.put(i, new DecimalFormat(fmt.toString()));
    }    	
  }
  
}
