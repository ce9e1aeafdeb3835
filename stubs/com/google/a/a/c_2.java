package com.google.a.a;

/**
 * Stand-in for the logging library's logger factory: hands out a {@link d_2} named after the class.
 */
public final class c_2 {
    private c_2() {
    }

    public static d_2 a(Class type) {
        return new d_2(type.getName());
    }
}
