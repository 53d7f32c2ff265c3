/*
 * Tests the launch path from SplashActivity to MainActivity. With three photos in two folders,
 * MainActivity must list each album with its photo count. A second launch must leave the stored
 * JSON image list unchanged. A denied storage permission must stop at the splash screen, with
 * nothing stored.
 */
package appalert.mygallery.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import unnamed.AlbumJsonStore;

public class LaunchTest extends GalleryTest {

    /**
     * Gives two photos to Camera and one to Trip, with modified times rising from a to c.
     */
    private void threePhotosInTwoAlbums() throws Exception {
        photo("DCIM/Camera/a.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        photo("DCIM/Camera/b.jpg", 40, 30, Color.GREEN, 1_100_000_000_000L);
        photo("Pictures/Trip/c.jpg", 40, 30, Color.BLUE, 1_200_000_000_000L);
    }

    @Test
    public void launchListsAlbumsWithCounts() throws Exception {
        threePhotosInTwoAlbums();

        MainActivity main = launch();

        assertEquals("Albums", MainActivity.titleView.getText().toString());
        // Trip holds the newest photo and is expected first. The counts that follow are in the
        // same row order: Trip (1), Camera (2).
        assertEquals(Arrays.asList("Trip", "Camera"), texts(main.getWindow().getDecorView(), R.id.tvAlbum));
        assertEquals(Arrays.asList("(1)", "(2)"), texts(main.getWindow().getDecorView(), R.id.tvAlbumCount));
    }

    @Test
    public void aSecondLaunchStoresNoItemTwice() throws Exception {
        threePhotosInTwoAlbums();
        launch();
        String stored = AlbumJsonStore.getImageList(app);

        // If the second launch added the same images again, the stored string would differ from
        // the first one.
        launch();

        assertEquals(stored, AlbumJsonStore.getImageList(app));
    }

    @Test
    public void theSplashAsksForStorageAndADenialStaysThere() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Delivers the denial directly with request code 1, as the system would after the prompt.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        // The only intent started is the system permission request. The null on the next read
        // shows that MainActivity was never started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(splash).getAction());
        assertNull(nextStarted(splash));
        // An empty string shows that no image list was written.
        assertEquals("", AlbumJsonStore.getImageList(app));
    }
}
