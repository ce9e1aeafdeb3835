/*
 * Passes analytics calls straight to the static FlurryAgent API. setUserId and logEvent forward
 * their arguments unchanged. startSession adds the stored context and API key, and endSession adds
 * the context. Nothing is buffered, checked or logged here.
 */
package game;

import android.content.Context;

import app.util.AnalyticsSink;

import java.util.Map;

public class AnalyticsTracker implements AnalyticsSink {
    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(AnalyticsTracker.class);
    private final Context context;
    private final String apiKey;


    public AnalyticsTracker(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    @Override
    public final void setUserId(String userId) {
        com.flurry.android.FlurryAgent.setUserId(userId);
    }

    @Override
    public final void startSession() {
        com.flurry.android.FlurryAgent.onStartSession(context, apiKey);
    }

    @Override
    public final void endSession() {
        com.flurry.android.FlurryAgent.onEndSession(context);
    }

    @Override
    public final void logEvent(String eventName, Map params) {
        com.flurry.android.FlurryAgent.logEvent(eventName, params);
    }
}
