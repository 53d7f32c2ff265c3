/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package unnamed;

/**
 * Listener of an interstitial or a banner, and of an InterstitialAdapter. The app's screens name
 * the interstitial callbacks both plainly and by their short names; the plain ones hand on to the
 * short ones.
 */
public abstract class AdListener {
    public void onAdOpened(AdEvent ad) {
        a(ad);
    }

    public void onAdClosed(AdEvent ad) {
        b(ad);
    }

    public void onAdFailedToLoad(AdEvent ad, AdError error) {
        a(ad, error);
    }

    public void onAdLeftApplication(AdEvent ad) {
        c(ad);
    }

    public void onAdLoaded(AdEvent ad) {
        d(ad);
    }

    public void a(AdEvent ad) {
    }

    public void b(AdEvent ad) {
    }

    public void a(AdEvent ad, AdError error) {
    }

    public void c(AdEvent ad) {
    }

    public void d(AdEvent ad) {
    }

    public void onAdLoaded(BaseAdAdapter adapter) {
    }

    public void onAdError(BaseAdAdapter adapter, AdError error) {
    }

    public void onAdClicked(BaseAdAdapter adapter, String url, boolean handled) {
    }

    public void onAdImpression(BaseAdAdapter adapter) {
    }

    public void onAdLogged(BaseAdAdapter adapter) {
    }

    public void onAdDismissed(BaseAdAdapter adapter) {
    }
}
