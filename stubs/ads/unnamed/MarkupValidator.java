/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Context;

public class MarkupValidator {
    /** Markup is invalid when it is blank or holds no HTML tag. */
    public static boolean isInvalid(Context context, MarkupData data) {
        String markup = data.getMarkup().trim();
        return markup.isEmpty() || !markup.contains("<");
    }
}
