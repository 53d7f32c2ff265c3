/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Context;
import android.widget.TextView;

public class TextLabel extends TextView {
    public TextLabel(Context context, String text, int textSizeSp) {
        super(context);
        setText(text);
        setTextSize(textSizeSp);
    }
}
