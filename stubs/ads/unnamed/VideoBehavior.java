/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Context;

/** Plays the ad's video; a native ad here has none. */
public class VideoBehavior {
    public VideoBehavior(Context context) {
    }
}
