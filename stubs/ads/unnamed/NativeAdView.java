/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** A native interstitial that AdActivity hosts. */
public interface NativeAdView {
    void setListener(Listener listener);

    void onCreate(Intent intent, Bundle bundle, AdActivity activity);

    void onResume();

    void onPause();

    void onDestroy();

    void onSaveInstanceState(Bundle bundle);

    interface Listener {
        /** The native ad's view, ready to be shown. */
        void onNativeAdViewReady(View view);
    }
}
