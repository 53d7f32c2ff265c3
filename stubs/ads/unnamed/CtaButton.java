/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

/** The call to action: a tap opens its URL. */
public class CtaButton extends Button {
    public CtaButton(Context context, final String url, String text) {
        super(context);
        setText(text);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
