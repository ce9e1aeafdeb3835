package game;

import android.content.Context;

import app.util.AnalyticsSink;

import java.util.Map;

/**
 * Keeps context and apiKey so that starting and ending a session can pass them along.
 */
public class AnalyticsTracker implements AnalyticsSink {
    private static final com.google.a.a.d_2 log = com.google.a.a.c_2.a(AnalyticsTracker.class);
    private final Context context;
    private final String apiKey;


    public AnalyticsTracker(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    @Override
    public final void setUserId(String userId) {
        com.flurry.android.ah.a(userId);
    }

    @Override
    public final void startSession() {
        com.flurry.android.ah.a(context, apiKey);
    }

    @Override
    public final void endSession() {
        com.flurry.android.ah.a(context);
    }

    @Override
    public final void logEvent(String eventName, Map params) {
        com.flurry.android.ah.a(eventName, params);
    }
}
