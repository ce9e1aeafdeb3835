package com.google.code.microlog4android;

/**
 * Stand-in for the logging library's logger factory: hands out a {@link Logger} named after the
 * class.
 */
public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(Class type) {
        return new Logger(type.getName());
    }
}
