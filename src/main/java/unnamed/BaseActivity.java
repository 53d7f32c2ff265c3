package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompat activity, so the fragments get a support fragment
 * manager and the settings screen its support action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
