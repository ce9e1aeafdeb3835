package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.LogCatAppender;

/**
 * Stand-in for the logging library's logger: info, warn and error, each with an optional
 * Throwable. Lines go to standard output through the installed appender's formatter; before an
 * appender is installed they are printed plainly as "LEVEL: message".
 */
public final class Logger {
    private static volatile LogCatAppender appender;
    private final String name;

    Logger(String name) {
        this.name = name;
    }

    /** Installs the appender every logger writes through (the last one installed wins). */
    public static void addAppender(LogCatAppender handler) {
        // Replaces the single appender, where the library's loggers keep every appender added.
        appender = handler;
    }

    public void info(Object message) {
        log(Level.INFO, message, null);
    }

    public void info(Object message, Throwable t) {
        log(Level.INFO, message, t);
    }

    public void warn(Object message) {
        log(Level.WARN, message, null);
    }

    public void warn(Object message, Throwable t) {
        log(Level.WARN, message, t);
    }

    public void error(Object message) {
        log(Level.ERROR, message, null);
    }

    public void error(Object message, Throwable t) {
        log(Level.ERROR, message, t);
    }

    private void log(Level level, Object message, Throwable t) {
        LogCatAppender out = appender;
        if (out != null) {
            out.doLog(name, System.currentTimeMillis(), level, message, t);
        } else {
            synchronized (Logger.class) {
                System.out.println(level + ": " + message);
                if (t != null) {
                    t.printStackTrace(System.out);
                }
            }
        }
    }
}
