/*
 * Tests the exit screen shown by StartActivity. Before each test a CatalogServer starts from a
 * JSON file, and its URL is put in the "catalog.url" system property. After each test the server
 * stops and the property is cleared. The tests cover four cases: the catalog apps fill a grid with
 * their icons, a native ad that loads goes into its container, a missing network shows the
 * no-internet view, and the next and exit buttons start the right screens.
 */
package appalert.mygallery.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import host.CatalogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import unnamed.AdChoicesView;
import unnamed.AppItem;
import unnamed.ExitActivity;
import unnamed.NativeAd;
import unnamed.NativeAdListener;

public class ExitScreenTest extends GalleryTest {
    private CatalogServer catalog;

    @Before
    public void startCatalog() throws Exception {
        // The grid test below expects this catalog file to give three apps, the first named "Music
        // Player" and the second linking to appalert.video.player.
        catalog = new CatalogServer("stubs/host/catalog.json");
        catalog.start();
        System.setProperty("catalog.url", catalog.url());
    }

    @After
    public void stopCatalog() {
        catalog.stop();
        // Clearing the property means a later test in the same JVM cannot pick up the address of
        // this stopped server.
        System.clearProperty("catalog.url");
    }

    private StartActivity openExitScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs the tasks that creation posted to the paused main looper, so the views are filled
        // before the test reads them.
        idle();
        return start;
    }

    /** Whether an icon is drawn into the view within five seconds. */
    private static boolean iconShown(ImageView icon) throws InterruptedException {
        // Polls up to 100 times, 50 ms each, for 100 × 50 = 5000 ms in all. Each pass advances the
        // main looper's clock and also sleeps real time, so an icon loaded on another thread has
        // the chance to reach the view.
        for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return icon.getDrawable() != null;
    }

    @Test
    public void theCatalogAppsAreShownWithTheirIconsAndATapOpensTheStore() throws Exception {
        StartActivity start = openExitScreen();

        GridView grid = start.findViewById(R.id.adGrid);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Music Player", ((AppItem) grid.getAdapter().getItem(0)).getAppName());
        // The child count shows that the grid really laid out three cells, not just that the
        // adapter holds three items.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The icon is taken to be the first child of each cell.
            assertTrue(iconShown((ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)));
        }
        assertEquals(View.GONE, start.findViewById(R.id.nointernet).getVisibility());

        // Taps position 1 with id 1, the second catalog app, so the store intent must carry that
        // app's package.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals("market://details?id=appalert.video.player", nextStarted(start).getDataString());
    }

    @Test
    public void aNativeAdThatFillsShowsWithItsAdChoicesMarkFirst() {
        StartActivity start = openExitScreen();

        // Reads the private ad and its listener by reflection. Calling onAdLoaded directly acts as
        // a fill without any network.
        NativeAd nativeAd = ReflectionHelpers.getField(start, "nativeAd");
        NativeAdListener listener = ReflectionHelpers.getField(nativeAd, "listener");
        listener.onAdLoaded(nativeAd);

        LinearLayout container = start.findViewById(R.id.native_ad_container);
        assertEquals(2, container.getChildCount());
        // The AdChoices mark must come before the inflated ad layout, which holds the
        // call-to-action button.
        assertTrue(container.getChildAt(0) instanceof AdChoicesView);
        assertTrue(container.getChildAt(1).findViewById(R.id.nativeAdCallToAction1) != null);
        // The catalog grid still holds three apps after the ad is shown.
        assertEquals(3, ((GridView) start.findViewById(R.id.adGrid)).getAdapter().getCount());
    }

    @Test
    public void offlineTheNoInternetViewShowsAndTheGridStaysEmpty() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the screen opens, so the activity sees no connection when
        // it is created.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        StartActivity start = openExitScreen();

        assertEquals(View.VISIBLE, start.findViewById(R.id.nointernet).getVisibility());
        // A null adapter means the grid never got an adapter at all, not just an empty one.
        assertEquals(null, ((GridView) start.findViewById(R.id.adGrid)).getAdapter());
    }

    @Test
    public void nextGoesBackToTheGalleryAndExitEndsTheApp() {
        StartActivity start = openExitScreen();
        // No ad is loaded in this test, so the ad container stays empty.
        assertEquals(0, ((LinearLayout) start.findViewById(R.id.native_ad_container)).getChildCount());

        start.goNext(null);
        assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());

        // nextStarted takes intents off the queue in order, so this reads the intent started by
        // goExit, not the one from goNext.
        start.goExit(null);
        assertTrue(start.isFinishing());
        Intent exit = nextStarted(start);
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // The exit intent starts a real ExitActivity, which must finish as soon as it is set up.
        ExitActivity exitActivity = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        assertTrue(exitActivity.isFinishing());
    }
}
