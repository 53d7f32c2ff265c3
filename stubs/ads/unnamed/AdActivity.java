/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows an interstitial that InterstitialAdapter hands on: the registered native view for NATIVE,
 * or the markup of the intent for DISPLAY.
 */
public class AdActivity extends Activity {
    public enum ViewType {
        NATIVE,
        DISPLAY
    }

    public interface BackPressedCallback {
        /** True when back may close the ad. */
        boolean onBackPressed();
    }

    private NativeAdView nativeAdView;
    private BackPressedCallback backPressedCallback;

    public void setBackPressedCallback(BackPressedCallback callback) {
        this.backPressedCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra("predefinedOrientationKey", -1));
        if (getIntent().getSerializableExtra("viewType") == ViewType.NATIVE) {
            nativeAdView = InterstitialAdapter.getAdById(getIntent().getStringExtra("uniqueId"));
            nativeAdView.setListener(new NativeAdView.Listener() {
                @Override
                public void onNativeAdViewReady(View view) {
                    setContentView(view);
                }
            });
            nativeAdView.onCreate(getIntent(), savedInstanceState, this);
        } else {
            WebView markupView = new WebView(this);
            markupView.loadDataWithBaseURL(null, getIntent().getStringExtra("markup"), "text/html", "utf-8", null);
            setContentView(markupView);
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressedCallback == null || backPressedCallback.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeAdView != null) {
            nativeAdView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (nativeAdView != null) {
            nativeAdView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (nativeAdView != null) {
            nativeAdView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        if (nativeAdView != null) {
            nativeAdView.onDestroy();
        }
        super.onDestroy();
    }
}
