/*
 * Assigns indices 0 to 2 to the characters U+0085 to U+0087. The static block then builds the
 * reverse map from index to character out of the same entries. FontPresets adds these keys to its
 * full character set.
 */
package app.font.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra characters and their indices.
 */
public class ExtendedCharset {
    private static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(ExtendedCharset.class);
    public static final Map charToIndex = new HashMap();
    private static Map indexToChar = new HashMap();

    static {
        charToIndex.put('\u0085', 0);
        charToIndex.put('\u0086', 1);
        charToIndex.put('\u0087', 2);

        for (Object o : charToIndex.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            indexToChar.put(entry.getValue(), entry.getKey());
        }
    }
}
