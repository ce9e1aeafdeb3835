package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's static agent (obfuscated): writes the user id, session start
 * and end and each event with its parameters to standard output, one line each. Sends nothing.
 */
public final class ah {
    private ah() {
    }

    /** setUserId. */
    public static void a(String userId) {
        System.out.println("Analytics: user id " + userId);
    }

    /** onStartSession. */
    public static void a(Context context, String apiKey) {
        System.out.println("Analytics: session start");
    }

    /** onEndSession. */
    public static void a(Context context) {
        System.out.println("Analytics: session end");
    }

    /** logEvent. */
    public static void a(String eventName, Map params) {
        System.out.println("Analytics: event " + eventName + " " + params);
    }
}
