package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/**
 * Started on exit with a cleared task: it ends the app's task and leaves no trace in recents.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finishAndRemoveTask exists only from Lollipop; earlier versions just finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
}
