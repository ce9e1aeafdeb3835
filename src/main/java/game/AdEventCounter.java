/*
 * Counts ad lifecycle events by bumping one counter on the shared AdBanner per callback, so the
 * banner can report how many ads loaded, failed, showed, were dismissed or sent the user out of
 * the app.
 */
package game;

final class AdEventCounter implements com.google.ads.AdListener {
    private AdBanner ads;

    AdEventCounter(AdBanner ads) {
        this.ads = ads;
    }

    @Override
    public final void onDismissScreen() {
        ads.dismissCount += 1;
    }

    @Override
    public final void onReceiveAd() {
        ads.loadCount += 1;
    }

    @Override
    public final void onFailedToReceiveAd() {
        ads.errorCount += 1;
    }

    @Override
    public final void onPresentScreen() {
        ads.shownCount += 1;
    }

    @Override
    public final void onLeaveApplication() {
        // Leaving the application is counted as a click.
        ads.clickCount += 1;
    }
}
