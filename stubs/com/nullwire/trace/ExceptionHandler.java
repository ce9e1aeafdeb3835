package com.nullwire.trace;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Stand-in for the crash reporter (android-remote-stacktrace). Installs an uncaught-exception handler that
 * records the crash in a file in the app's files dir and passes it on to the previous handler.
 * Nothing is sent anywhere.
 */
public final class ExceptionHandler {
    private ExceptionHandler() {
    }

    /** Installs the reporter; the server URL is only noted in the report. */
    public static void register(Context context, final String serverUrl) {
        final File dir = context.getFilesDir();
        final Thread.UncaughtExceptionHandler previous =
                Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                File file = new File(dir, "crash-" + System.currentTimeMillis() + ".txt");
                try {
                    PrintWriter out = new PrintWriter(new FileWriter(file));
                    try {
                        out.println("thread: " + thread.getName());
                        // The URL only goes into the file; the library posts saved reports to it
                        // on a later register.
                        out.println("report url (not sent): " + serverUrl);
                        ex.printStackTrace(out);
                    } finally {
                        out.close();
                    }
                } catch (IOException ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
