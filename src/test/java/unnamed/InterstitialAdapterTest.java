/*
 * Robolectric tests for InterstitialAdapter, which loads an ad placement from a JSON object and
 * shows it by starting AdActivity. Placement JSON with "markup" gives a DISPLAY view built on a
 * WebView; "text" and "cta" data gives a NATIVE layout of text views and a close button. Every
 * listener callback is written to one events list, so the tests check both which callbacks fired
 * and in what order. A loaded native layout is held in a static registry under the adapter's id
 * until destroy() removes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdapterTest {
    private Application app;
    private final List<String> events = new ArrayList<>();
    /**
     * Loads write "loaded", errors write their message, and impressions write "impression", so a
     * whole run can be compared as one list.
     */
    private final AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded(BaseAdAdapter adapter) {
            events.add("loaded");
        }

        @Override
        public void onAdError(BaseAdAdapter adapter, AdError error) {
            events.add(error.getErrorMessage());
        }

        @Override
        public void onAdImpression(BaseAdAdapter adapter) {
            events.add("impression");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static Map<String, Object> placement(String json) throws Exception {
        // The adapter reads its placement from the "data" key of the map as a JSONObject.
        return Collections.<String, Object>singletonMap("data", new JSONObject(json));
    }

    private Intent shown(InterstitialAdapter adapter) {
        // show() must return true. The intent it started is then taken from the shadow
        // application's queue of started activities.
        assertTrue(adapter.show());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void markupIsLoadedAndShownInAdActivity() throws Exception {
        InterstitialAdapter adapter = new InterstitialAdapter();
        // The "orientation" param of "2" is expected to reach the intent as
        // SCREEN_ORIENTATION_LANDSCAPE under "predefinedOrientationKey".
        adapter.loadAd(app, listener, placement("{\"markup\":\"<p>Sale</p>\",\"params\":{\"orientation\":\"2\"}}"), new AdLoadOptions());
        // The load completes inside loadAd, so "loaded" is already in the list when the call
        // returns.
        assertEquals(Collections.singletonList("loaded"), events);

        Intent intent = shown(adapter);
        assertEquals(AdActivity.ViewType.DISPLAY, intent.getSerializableExtra("viewType"));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, intent.getIntExtra("predefinedOrientationKey", -1));
        assertEquals("<p>Sale</p>", intent.getStringExtra("markup"));
        // Building AdActivity from the captured intent checks that the intent alone is enough to
        // show the markup in a WebView.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof WebView);
    }

    @Test
    public void invalidMarkupAndShowingBeforeALoadAreErrors() throws Exception {
        InterstitialAdapter adapter = new InterstitialAdapter();
        // Markup that is only whitespace counts as invalid, so there is nothing to show and show()
        // returns false.
        adapter.loadAd(app, listener, placement("{\"markup\":\"   \"}"), new AdLoadOptions());
        assertFalse(adapter.show());

        assertEquals(AdError.INVALID_MARKUP.getErrorMessage(), events.get(0));
        // Events come in call order: the INVALID_MARKUP message from the load, then NOT_LOADED
        // from the failed show.
        assertEquals(AdError.NOT_LOADED.getErrorMessage(), events.get(1));
    }

    @Test
    public void nativeDataBuildsTheLayoutShownInAdActivity() throws Exception {
        InterstitialAdapter adapter = new InterstitialAdapter();
        adapter.loadAd(app, listener, placement("{\"text\":{\"title\":\"Big sale\",\"subtitle\":\"Today only\"},"
                + "\"cta\":{\"url\":\"http://shop.example\",\"text\":\"Buy\"},\"context\":{\"orientation\":\"2\"}}"), new AdLoadOptions());
        assertEquals(Collections.singletonList("loaded"), events);

        Intent intent = shown(adapter);
        assertEquals(AdActivity.ViewType.NATIVE, intent.getSerializableExtra("viewType"));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, intent.getIntExtra("predefinedOrientationKey", -1));
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        List<String> texts = new ArrayList<>();
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        CloseButton close = null;
        // Only the layout's direct children are scanned: the CloseButton is kept aside and every
        // TextView's text is collected.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof CloseButton) {
                close = (CloseButton) layout.getChildAt(i);
            } else if (layout.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) layout.getChildAt(i)).getText().toString());
            }
        }
        assertTrue(texts.contains("Big sale") && texts.contains("Today only") && texts.contains("Buy"));
        // Index 0 is "loaded", so "impression" at index 1 shows the impression was reported when
        // AdActivity built the native layout.
        assertEquals("impression", events.get(1));

        // Tapping the close button finishes AdActivity.
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNativeLayoutThatIsNeverShownIsDroppedWhenTheAdapterIsDestroyed() throws Exception {
        InterstitialAdapter adapter = new InterstitialAdapter();
        adapter.loadAd(app, listener, placement("{\"text\":{\"title\":\"Big sale\"},\"context\":{}}"), new AdLoadOptions());
        // uniqueId is read by reflection and used as the key for the static getAdById lookup.
        String id = org.robolectric.util.ReflectionHelpers.getField(adapter, "uniqueId");
        assertTrue(InterstitialAdapter.getAdById(id) != null);

        // The layout is never shown here, so only destroy() takes it out of the registry.
        adapter.destroy();

        assertTrue(InterstitialAdapter.getAdById(id) == null);
    }
}
