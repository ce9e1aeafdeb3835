package game;

final class AdEventCounter implements com.google.ads.ak {
    private AdBanner ads;

    AdEventCounter(AdBanner ads) {
        this.ads = ads;
    }

    @Override
    public final void a() {
        ads.retryCount += 1;
    }

    @Override
    public final void b() {
        ads.loadCount += 1;
    }

    @Override
    public final void c() {
        ads.errorCount += 1;
    }

    @Override
    public final void d() {
        ads.shownCount += 1;
    }

    @Override
    public final void e() {
        ads.clickCount += 1;
    }
}
