/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package unnamed;

import android.content.Context;

public class InterstitialAd implements AdEvent {
    private AdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    /** Asks for an ad; none fills, which the listener, if any, hears at once. */
    public void load() {
        if (listener != null) {
            listener.onAdFailedToLoad(this, AdError.NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Shows nothing, as no ad is ever loaded. */
    public void show() {
    }
}
