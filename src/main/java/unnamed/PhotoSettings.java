/*
 * Answers whether the device has a connected network, using the context given at construction.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class PhotoSettings {

    private Context context;

    public PhotoSettings(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean flag = false;
        if (cm != null) {
            // Walks every network the manager reports and stops at the first one in the CONNECTED
            // state, logging its type name. A missing manager, a null array or no connected entry
            // gives false.
            NetworkInfo[] activeNetworkInfo = cm.getAllNetworkInfo();
            if (activeNetworkInfo != null) {
                for (int i = 0; i < activeNetworkInfo.length; i++) {
                    if (activeNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.d("Network", "NETWORKnAME: " + activeNetworkInfo[i].getTypeName());
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }


}
