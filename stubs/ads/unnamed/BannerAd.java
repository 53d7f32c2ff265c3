/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/** An empty placeholder of the banner's height. */
public class BannerAd extends FrameLayout implements AdEvent {
    public BannerAd(Context context, String placementId, AdSize size) {
        super(context);
        setMinimumHeight(Math.round(size.heightDp * context.getResources().getDisplayMetrics().density));
    }

    /** Asks for an ad; none fills, so the placeholder stays empty. */
    public void load() {
    }

    public void destroy() {
        removeAllViews();
    }
}
