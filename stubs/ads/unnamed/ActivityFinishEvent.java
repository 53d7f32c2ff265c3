/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

/** Asks the activity showing the ad to finish. */
public class ActivityFinishEvent {
}
