/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

/** Options of one ad load; none are needed here. */
public class AdLoadOptions {
}
