/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package unnamed;

public class AdsInitializer {
    /** Initialises the SDK with the app id; nothing to set up here. */
    public static void initialize(String appId) {
    }
}
