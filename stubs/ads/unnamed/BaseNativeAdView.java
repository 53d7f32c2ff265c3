/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A native interstitial built from the "data" JSON of its placement: loadAd lets the subclass
 * build its views into adView, then reports the ad loaded and rendered.
 */
public abstract class BaseNativeAdView implements Ad {
    protected Context context;
    protected AdLayout adView;
    protected JSONObject data;
    private AdEventListener listener;

    public void loadAd(Context context, AdEventListener listener, Map<String, Object> placementData, AdLoadOptions options) {
        this.context = context;
        this.listener = listener;
        this.data = (JSONObject) placementData.get("data");
        this.adView = new AdLayout(context);
        try {
            buildViews();
        } catch (JSONException e) {
            listener.onError(this, AdError.INVALID_MARKUP);
            return;
        }
        listener.onAdLoaded(this);
        listener.onAdRendered(this, adView);
    }

    protected abstract void buildViews() throws JSONException;

    /** The screen orientation the ad opens in: the one the device is in. */
    protected int computeOrientation() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** The "icon" URL of the data, or null without one. */
    protected String getIconUrl() {
        return data.has("icon") ? data.optString("icon") : null;
    }

    /** Shows the built views and counts the impression. */
    protected void showContent() {
        adView.setVisibility(View.VISIBLE);
        listener.onAdImpression(this);
    }

    /** The layout a native ad's components are added to, with the bus they post events on. */
    public static class AdLayout extends RelativeLayout {
        private final FrameLayout videoView;
        private final EventBus eventBus = new EventBus();

        /** The media area: full width, 180dp high, centred, in a plain colour. */
        AdLayout(Context context) {
            super(context);
            videoView = new FrameLayout(context);
            videoView.setBackgroundColor(Color.DKGRAY);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (180 * context.getResources().getDisplayMetrics().density));
            params.addRule(CENTER_IN_PARENT);
            addView(videoView, params);
        }

        public View getVideoView() {
            return videoView;
        }

        public EventBus getEventBus() {
            return eventBus;
        }

        public void addComponent(Object component) {
            if (component instanceof View) {
                addView((View) component);
            }
        }
    }

    public static class EventBus {
        private final List<EventListener<?>> listeners = new ArrayList<EventListener<?>>();

        public void register(EventListener<?> listener) {
            listeners.add(listener);
        }

        @SuppressWarnings("unchecked")
        public <T> void post(T event) {
            for (EventListener<?> listener : listeners) {
                if (listener.getEventClass().isInstance(event)) {
                    ((EventListener<T>) listener).onEvent(event);
                }
            }
        }
    }
}
