package com.google.code.microlog4android;

/**
 * Stand-in for the logging library's level (microlog4android): one constant per logging method
 * of {@link Logger}; its name is what a formatter prints.
 */
public enum Level {
    /**
     * Only three levels, fewer than the library's.
     */
    INFO,
    WARN,
    ERROR
}
