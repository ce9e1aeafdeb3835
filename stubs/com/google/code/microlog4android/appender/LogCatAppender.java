package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.format.Formatter;
import com.google.code.microlog4android.Level;

/**
 * Stand-in for the logging library's LogCat appender: writes each log call to standard output,
 * one line, through its formatter (plainly when it has none).
 */
public class LogCatAppender {
    private Formatter formatter;

    /** Sets the formatter. */
    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    /** Writes one log call; called by the loggers. */
    public synchronized void doLog(String name, long time, Level level, Object message, Throwable t) {
        Formatter f = formatter;
        if (f != null) {
            Object messageObj = message != null ? message : "null";
            // Prints to standard output, where the library's appender writes to Android's logcat.
            System.out.println(f.format(name, String.valueOf(message), time, level, messageObj, t));
        } else {
            System.out.println(level + ": " + message);
            if (t != null) {
                t.printStackTrace(System.out);
            }
        }
    }
}
