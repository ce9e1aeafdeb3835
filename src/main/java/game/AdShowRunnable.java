package game;

final class AdShowRunnable implements Runnable {
    private AdBanner owner;

    AdShowRunnable(AdBanner owner) {
        this.owner = owner;
    }

    public final void run() {
        // Each run creates a new request object.
        com.google.ads.at request = new com.google.ads.at();

        owner.adView.a(owner.listener);

        owner.adView.a(request);
    }
}
