/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** Closes the ad: a tap posts an ActivityFinishEvent on the ad view's bus. */
public class CloseButton extends TextView {
    public CloseButton(Context context, int screenOrientation) {
        super(context);
        setText("X");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseNativeAdView.AdLayout) getParent()).getEventBus().post(new ActivityFinishEvent());
            }
        });
    }

    public boolean isDisabled() {
        return !isEnabled();
    }
}
