/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The markup of a display interstitial with its parameters, read from placement data. */
public class MarkupData {
    private final String markup;
    private final Map<String, String> params = new HashMap<String, String>();

    private MarkupData(String markup) {
        this.markup = markup;
    }

    public static MarkupData fromJson(JSONObject json) {
        MarkupData data = new MarkupData(json.optString("markup"));
        JSONObject params = json.optJSONObject("params");
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.params.put(key, params.optString(key));
            }
        }
        return data;
    }

    public String getMarkup() {
        return markup;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void addToIntent(Intent intent) {
        intent.putExtra("markup", markup);
    }
}
