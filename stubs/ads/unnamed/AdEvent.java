/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package unnamed;

/** The ad a listener callback is about. */
public interface AdEvent extends Ad {
}
