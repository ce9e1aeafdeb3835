/*
 * Shows or hides the owning banner's ad view; showing also slides it down into place over one
 * second, while hiding removes it from layout with no animation.
 */
package game;

import android.view.View;
import android.view.animation.TranslateAnimation;

final class SlideInRunnable implements Runnable {
    private AdBanner owner;
    private final boolean visible;

    SlideInRunnable(AdBanner owner, boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    public final void run() {
        owner.adView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // The slide distance is 50 scaled by the display: a scale of 1.5 gives 75.
            int height = Math.round(LibraryWrapper.getDisplayInfo().getScale() * 50);
            TranslateAnimation anim = new TranslateAnimation(0, 0, -height, 0);
            anim.setDuration(1000);
            owner.adView.setAnimation(anim);
        }
    }
}
