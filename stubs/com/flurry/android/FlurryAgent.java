package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's static agent: writes the user id, session start
 * and end and each event with its parameters to standard output, one line each. Sends nothing.
 */
public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setUserId(String userId) {
        System.out.println("Analytics: user id " + userId);
    }

    public static void onStartSession(Context context, String apiKey) {
        System.out.println("Analytics: session start");
    }

    public static void onEndSession(Context context) {
        System.out.println("Analytics: session end");
    }

    public static void logEvent(String eventName, Map params) {
        System.out.println("Analytics: event " + eventName + " " + params);
    }
}
