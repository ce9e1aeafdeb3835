/*
 * Wraps a banner AdView built for an activity and exposes it as a Switchable. start and setActive
 * do no work themselves; each posts a runnable to a Handler, so showing or sliding the banner
 * happens later, on the thread that built the banner.
 */
package game;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import app.util.Switchable;
import com.google.ads.AdView;

public class AdBanner implements Switchable {
    private static final com.google.code.microlog4android.Logger log = com.google.code.microlog4android.LoggerFactory.getLogger(AdBanner.class);
    int shownCount;
    int dismissCount;
    int errorCount;
    int clickCount;
    int loadCount;
    private Handler handler;
    AdEventCounter listener = new AdEventCounter(this);
    AdView adView;

    public AdBanner(Activity activity, String publisherKey) {
        adView = new AdView(activity, com.google.ads.AdSize.BANNER, publisherKey);
        // A Handler made with no arguments binds to the calling thread's Looper, so the runnables
        // posted below run on that thread.
        handler = new Handler();
    }

    @Override
    public final void start() {
        // Message.obtain with a Runnable sets it as the message callback; sendToTarget queues it
        // instead of running it now.
        Message.obtain(handler, new AdShowRunnable(this)).sendToTarget();
    }

    @Override
    public final void setActive(boolean active) {
        Message.obtain(handler, new SlideInRunnable(this, active)).sendToTarget();
    }

    public final View getView() {
        return adView;
    }
}
