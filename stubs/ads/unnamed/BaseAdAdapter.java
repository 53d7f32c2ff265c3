/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Context;

import java.util.Map;

/** An adapter that loads one kind of ad from placement data and shows it. */
public abstract class BaseAdAdapter implements Ad {
    public abstract void loadAd(Context context, AdListener listener, Map<String, Object> placementData, AdLoadOptions options);

    public abstract void destroy();

    public abstract boolean show();
}
