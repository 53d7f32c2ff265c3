/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package unnamed;

public interface NativeAdListener {
    void onError(AdEvent ad, AdError error);

    void onAdLoaded(AdEvent ad);

    void onAdClicked(AdEvent ad);
}
