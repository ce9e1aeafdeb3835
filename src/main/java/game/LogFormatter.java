/*
 * Formats each record as the level name padded to six characters, a colon and the message object's
 * text, reusing one buffer per instance; a throwable is printed to standard error, not added to
 * the line.
 */
package game;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.format.Formatter;

/**
 * Simple log formatter that converts log records into strings.
 */
public final class LogFormatter implements Formatter {
    /**
     * Shared by every call on this instance and cleared at the start of each.
     */
    private StringBuilder buffer = new StringBuilder(256);

    @Override
    public final String format(String loggerName, String message, long timestamp, Level level,
                               Object messageObj, Throwable throwable) {
        if (this.buffer.length() > 0) {
            this.buffer.delete(0, this.buffer.length());
        }

        String levelName = level.toString();
        this.buffer.append(levelName);
        // A four-character level name gets two spaces; names of six or more characters are left as
        // they are.
        while (this.buffer.length() < 6) {
            this.buffer.append(" ");
        }

        this.buffer.append(": ");
        // The text comes from messageObj; the message parameter is not read.
        this.buffer.append(messageObj.toString());

        Throwable errorThrowable = throwable;
        if (errorThrowable != null) {
            errorThrowable.printStackTrace();
        }

        return this.buffer.toString();
    }
}
