/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

/** The ad's icon; its image is not fetched here, so it stays empty. */
public class AdIconView extends ImageView {
    public AdIconView(Context context, String iconUrl) {
        super(context);
    }
}
