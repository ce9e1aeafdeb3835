package com.google.code.microlog4android.format;

import com.google.code.microlog4android.Level;

/**
 * Stand-in for the logging library's formatter: turns one log call into the line an appender
 * writes.
 */
public interface Formatter {
    String format(String loggerName, String message, long timestamp, Level level,
                  Object messageObj, Throwable t);
}
