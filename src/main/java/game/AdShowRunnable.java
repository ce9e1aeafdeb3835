/*
 * Attaches the owning banner's listener to its ad view, then asks that view to load a new ad
 * request.
 */
package game;

final class AdShowRunnable implements Runnable {
    private AdBanner owner;

    AdShowRunnable(AdBanner owner) {
        this.owner = owner;
    }

    public final void run() {
        com.google.ads.AdRequest request = new com.google.ads.AdRequest();

        owner.adView.setAdListener(owner.listener);

        owner.adView.loadAd(request);
    }
}
