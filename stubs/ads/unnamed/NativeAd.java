/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements AdEvent {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Asks for an ad; none fills. */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public void markLoaded() {
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
    }

    public String getTitle() {
        return "";
    }

    public String getBody() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }

    public String getIcon() {
        return null;
    }

    public AdSize getAspectSize() {
        return new AdSize(1, 1);
    }

    public void registerViewForInteraction(View view) {
    }

    /** Leaves the view empty, as an unfilled ad has no icon. */
    public static void loadImage(String url, ImageView view) {
    }

    public static class AdSize {
        private final int width;
        private final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
