/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package com.facebook.ads;

import android.app.Activity;

/** The SDK's own interstitial screen: shows nothing. */
public class InterstitialAdActivity extends Activity {
}
