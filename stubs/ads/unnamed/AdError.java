/* Stand-in for the ad SDK, which can't be had here: no ad ever fills. */
package unnamed;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    public static final AdError NOT_LOADED = new AdError(1002, "Ad not loaded");
    public static final AdError INVALID_MARKUP = new AdError(1003, "Invalid markup");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return code + ": " + message;
    }
}
