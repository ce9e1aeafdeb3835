package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view: a plain, empty View. Loading a request fetches nothing
 * and reports a loaded ad to the listener at once.
 */
public class AdView extends View {
    private ak listener;

    public AdView(Activity activity, am size, String publisherId) {
        super(activity);
    }

    /** setAdListener. */
    public void a(ak listener) {
        this.listener = listener;
    }

    /** loadAd. */
    public void a(at request) {
        if (listener != null) {
            listener.b();
        }
    }
}
