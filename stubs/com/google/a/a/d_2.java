package com.google.a.a;

/**
 * Stand-in for the logging library's logger. a = info, b = warn, c = error, each with an optional
 * Throwable. Lines go to standard output through the installed appender's formatter; before an
 * appender is installed they are printed plainly as "LEVEL: message".
 */
public final class d_2 {
    private static volatile com.google.a.a.c.c_2 appender;
    private final String name;

    d_2(String name) {
        this.name = name;
    }

    /** Installs the appender every logger writes through (the last one installed wins). */
    public static void a(com.google.a.a.c.c_2 handler) {
        appender = handler;
    }

    public void a(Object message) {
        log(a_2.INFO, message, null);
    }

    public void a(Object message, Throwable t) {
        log(a_2.INFO, message, t);
    }

    public void b(Object message) {
        log(a_2.WARN, message, null);
    }

    public void b(Object message, Throwable t) {
        log(a_2.WARN, message, t);
    }

    public void c(Object message) {
        log(a_2.ERROR, message, null);
    }

    public void c(Object message, Throwable t) {
        log(a_2.ERROR, message, t);
    }

    private void log(a_2 level, Object message, Throwable t) {
        com.google.a.a.c.c_2 out = appender;
        if (out != null) {
            out.doLog(name, System.currentTimeMillis(), level, message, t);
        } else {
            synchronized (d_2.class) {
                System.out.println(level + ": " + message);
                if (t != null) {
                    t.printStackTrace(System.out);
                }
            }
        }
    }
}
