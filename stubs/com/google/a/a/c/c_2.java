package com.google.a.a.c;

import com.google.a.a.a.b_2;
import com.google.a.a.a_2;

/**
 * Stand-in for the logging library's console appender: writes each log call to standard output,
 * one line, through its formatter (plainly when it has none).
 */
public class c_2 {
    private b_2 formatter;

    /** Sets the formatter. */
    public void a(b_2 formatter) {
        this.formatter = formatter;
    }

    /** Writes one log call; called by the loggers. */
    public synchronized void doLog(String name, long time, a_2 level, Object message, Throwable t) {
        b_2 f = formatter;
        if (f != null) {
            Object messageObj = message != null ? message : "null";
            System.out.println(f.a(name, String.valueOf(message), time, level, messageObj, t));
        } else {
            System.out.println(level + ": " + message);
            if (t != null) {
                t.printStackTrace(System.out);
            }
        }
    }
}
