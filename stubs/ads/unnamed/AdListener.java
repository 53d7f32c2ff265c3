/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package unnamed;

/**
 * Listener of an interstitial or a banner, and of an InterstitialAdapter.
 */
public abstract class AdListener {
    public void onAdOpened(AdEvent ad) {
    }

    public void onAdClosed(AdEvent ad) {
    }

    public void onAdFailedToLoad(AdEvent ad, AdError error) {
    }

    public void onAdLeftApplication(AdEvent ad) {
    }

    public void onAdLoaded(AdEvent ad) {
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
