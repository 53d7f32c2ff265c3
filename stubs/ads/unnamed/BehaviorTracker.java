/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Context;

/** Tracks how the user treats the ad; nothing is reported here. */
public class BehaviorTracker {
    public BehaviorTracker(Context context) {
    }
}
