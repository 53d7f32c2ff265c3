/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Context;
import android.widget.TextView;

/** The "AdChoices" mark of an ad. */
public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, String url, String text, float[] margin) {
        super(context);
        setText(text.isEmpty() ? "AdChoices" : text);
    }

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        this(context, "", "", new float[4]);
    }
}
