/*
 * Robolectric tests, run on photos written through GalleryTest's photo helper, of ad slots and tab
 * controls. They check that the banner slots on the main and viewer screens hold an empty
 * BannerAd, that tapping a strip item moves the viewer's pager, and that the Photos tab builds a
 * single titled tab that keeps the pager on its page.
 */
package appalert.mygallery.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import appalert.mygallery.photos.gallery.utils.SlidingTabLayout;
import unnamed.BannerAd;

public class AdsAndTabsTest extends GalleryTest {

    @Test
    public void theBannerSlotsAreEmptyAndTheViewersStripActsAtOnce() throws Exception {
        photo("DCIM/Camera/a.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        photo("DCIM/Camera/b.jpg", 40, 30, Color.GREEN, 1_100_000_000_000L);
        MainActivity main = launch();

        LinearLayout slot = main.findViewById(R.id.adView);
        assertTrue(slot.getChildAt(0) instanceof BannerAd);
        // Zero children: the banner view is in place, but nothing is loaded into it.
        assertEquals(0, ((BannerAd) slot.getChildAt(0)).getChildCount());

        ImageSlidingActivity viewer = openViewer(main);
        assertTrue(((LinearLayout) viewer.findViewById(R.id.adView)).getChildAt(0) instanceof BannerAd);
        Gallery strip = viewer.findViewById(R.id.gallery1);
        // The clicked view comes from the strip's adapter for position 1, and the check below
        // expects the pager to follow straight away without idling.
        strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 1);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void thePhotosTabHasItsTabRow() throws Exception {
        photo("DCIM/Camera/a.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        MainActivity main = launch();

        click(main.findViewById(R.id.photos));

        SlidingTabLayout tabs = main.findViewById(R.id.tabs);
        // Child 0 of the tab layout is the strip that holds the tab views.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(1, strip.getChildCount());
        assertEquals("PHOTOS", ((TextView) strip.getChildAt(0)).getText().toString());
        // Tapping the only tab leaves the pager on page 0.
        click(strip.getChildAt(0));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }
}
