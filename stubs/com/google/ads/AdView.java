package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view: a plain, empty View. Loading a request fetches nothing
 * and reports a loaded ad to the listener at once.
 */
public class AdView extends View {
    private AdListener listener;

    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports an ad at once; the real SDK fetches one first.
     */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onReceiveAd();
        }
    }
}
