/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/** An empty placeholder of the banner's height. */
public class BannerAd extends FrameLayout implements AdEvent {
    private AdListener listener;

    public BannerAd(Context context, String placementId, AdSize size) {
        super(context);
        setMinimumHeight(Math.round(size.heightDp * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null) {
            listener.onAdFailedToLoad(this, AdError.NO_FILL);
        }
    }

    public void a() {
        load();
    }

    public void b() {
        removeAllViews();
    }
}
