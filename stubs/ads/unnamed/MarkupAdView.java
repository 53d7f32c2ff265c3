/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Context;
import android.webkit.WebView;

/** The web view that a display interstitial's markup is shown in. */
public class MarkupAdView extends WebView {
    private final String uniqueId;

    public MarkupAdView(Context context, String uniqueId, BaseAdAdapter adapter, AdListener listener) {
        super(context);
        this.uniqueId = uniqueId;
    }

    /** Prepares the view; the markup itself reaches AdActivity with the show intent. */
    public void load() {
        setTag(uniqueId);
    }
}
