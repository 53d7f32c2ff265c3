/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.view.View;

public interface AdEventListener {
    void onAdLoaded(Ad ad);

    void onAdRendered(Ad ad, View rendered);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onAdImpression(Ad ad);

    void onAdDismissed(Ad ad);
}
