/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package unnamed;

/** Banner sizes by height in dp. */
public class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
