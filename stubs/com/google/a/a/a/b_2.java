package com.google.a.a.a;

import com.google.a.a.a_2;

/**
 * Stand-in for the logging library's formatter: turns one log call into the line an appender
 * writes.
 */
public interface b_2 {
    String a(String loggerName, String message, long timestamp, a_2 level, Object messageObj,
             Throwable t);
}
