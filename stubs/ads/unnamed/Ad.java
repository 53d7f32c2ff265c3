/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package unnamed;

/** An ad, as the SDK's event listeners name it. */
public interface Ad {
}
