package com.google.a.a;

/**
 * Stand-in for the logging library's level (a small Android logging library, obfuscated):
 * one constant per logging method of {@link d_2}; its name is what a formatter prints.
 */
public enum a_2 {
    INFO,
    WARN,
    ERROR
}
