/*
 * Tests MainActivity after launch() with two albums, Camera (a.jpg, b.jpg) and Trip (c.jpg). They
 * cover the camera-first order, search with its fragment swap, adding and deleting albums, hiding
 * an album, recreation, the memories tab and the back button. The fields keep the three photo
 * files so that tests can check which ones are still on disk. MainActivity static fields such as
 * editMode and titleView are read directly.
 */
package appalert.mygallery.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import unnamed.AlbumFragment;
import unnamed.AlbumFragment2;
import unnamed.AlbumJsonStore;
import unnamed.IntSettingsStore;

public class MainScreenTest extends GalleryTest {

    private File camera1, camera2, trip;

    private MainActivity launchWithTwoAlbums() throws Exception {
        camera1 = photo("DCIM/Camera/a.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        camera2 = photo("DCIM/Camera/b.jpg", 40, 30, Color.GREEN, 1_100_000_000_000L);
        trip = photo("Pictures/Trip/c.jpg", 40, 30, Color.BLUE, 1_200_000_000_000L);
        return launch();
    }

    /**
     * The album list is looked up by the fragment tag "album". The search tests use it to tell
     * AlbumFragment from AlbumFragment2.
     */
    private static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View root(MainActivity main) {
        return main.getWindow().getDecorView();
    }

    @Test
    public void cameraAlbumFirstAndTapOpensTheAlbum() throws Exception {
        // With the camera-first setting at 1, Camera comes before Trip, the reverse of the default
        // order seen in the later tests.
        IntSettingsStore.setCameraFirst(app, "param_valid_camera_first", 1);
        MainActivity main = launchWithTwoAlbums();

        assertEquals(Arrays.asList("Camera", "Trip"), texts(root(main), R.id.tvAlbum));
        // findViewById returns the first lout_main in the tree, so this taps the first row, here
        // Camera.
        click(main.findViewById(R.id.lout_main));
        Intent opened = nextStarted(main);
        assertEquals(AlbumPhotoListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Camera", opened.getStringExtra("albumname"));
    }

    @Test
    public void searchShowsMatchingAlbumsAndClearingRestoresAll() throws Exception {
        MainActivity main = launchWithTwoAlbums();

        click(main.findViewById(R.id.search));
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_lay).getVisibility());
        ((EditText) main.findViewById(R.id.edsearch)).setText("tri");
        idle();
        assertTrue(fragment(main, "album") instanceof AlbumFragment2);
        // The lowercase query "tri" is expected to match "Trip", so the match ignores case.
        assertEquals(Arrays.asList("Trip"), texts(root(main), R.id.tvAlbum));

        ((EditText) main.findViewById(R.id.edsearch)).setText("Photos of my trip");
        idle();
        // A longer query that contains the album name in lowercase must still match Trip.
        assertEquals(Arrays.asList("Trip"), texts(root(main), R.id.tvAlbum));

        ((EditText) main.findViewById(R.id.edsearch)).setText("");
        idle();
        // An empty query must bring back AlbumFragment with both albums in their usual order.
        assertTrue(fragment(main, "album") instanceof AlbumFragment);
        assertEquals(Arrays.asList("Trip", "Camera"), texts(root(main), R.id.tvAlbum));
    }

    @Test
    public void addAlbumCreatesTheFolderAndAnEmptyNameNothing() throws Exception {
        MainActivity main = launchWithTwoAlbums();
        File pictures = new File(storage, "PhotoGallery/Pictures");

        click(main.findViewById(R.id.add));
        ((EditText) latestDialog().findViewById(R.id.etAlbumName)).setText("");
        click(latestDialog().findViewById(R.id.tvSave));
        assertFalse(pictures.exists());

        click(main.findViewById(R.id.add));
        // The storage spinner must start at position 0, which places the new album under
        // PhotoGallery/Pictures.
        assertEquals(0, ((Spinner) latestDialog().findViewById(R.id.storage)).getSelectedItemPosition());
        ((EditText) latestDialog().findViewById(R.id.etAlbumName)).setText("Party");
        click(latestDialog().findViewById(R.id.tvSave));
        assertTrue(new File(pictures, "Party").isDirectory());
    }

    @Test
    public void editShowsDeleteButtonsAndDeleteRemovesTheAlbumFiles() throws Exception {
        MainActivity main = launchWithTwoAlbums();

        click(main.findViewById(R.id.edit));
        assertEquals(View.VISIBLE, main.findViewById(R.id.listAlbum).findViewById(R.id.delete).getVisibility());
        // The first delete button in the tree belongs to the first row, Trip. So after the user
        // confirms, only c.jpg goes, and Camera's files stay.
        click(main.findViewById(R.id.listAlbum).findViewById(R.id.delete));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertFalse(trip.exists());
        assertTrue(camera1.exists());
        assertFalse(AlbumJsonStore.getImageList(app).contains("c.jpg"));
    }

    @Test
    public void longPressHideMovesTheAlbumIntoTheHiddenList() throws Exception {
        MainActivity main = launchWithTwoAlbums();

        // Long-presses the first row (Trip). Item 0 of the dialog that opens is the hide action.
        main.findViewById(R.id.lout_main).performLongClick();
        idle();
        tapDialogItem(0);

        assertFalse(trip.exists());
        assertTrue(new File(MainActivity.hiddenDir, "c.jpg").exists());
        assertTrue(AlbumJsonStore.getHidePhoto(app).contains("c.jpg"));
        assertFalse(AlbumJsonStore.getImageList(app).contains("c.jpg"));
        // Once c.jpg has moved into the hidden folder, Trip has no visible photos and drops out of
        // the list.
        assertEquals(Arrays.asList("Camera"), texts(root(main), R.id.tvAlbum));
    }

    @Test
    public void hidingAnAlbumKeepsAFileOfTheSameNameHiddenBefore() throws Exception {
        MainActivity main = launchWithTwoAlbums();
        File hiddenBefore = hiddenBefore("c.jpg");

        main.findViewById(R.id.lout_main).performLongClick();
        idle();
        tapDialogItem(0);

        // The earlier three-byte file must not be overwritten. The Trip photo stays where it was
        // because it could not take that name.
        assertEquals(3, hiddenBefore.length());
        assertTrue(trip.exists());
    }

    @Test
    public void hidingASearchResultHidesItsFilesAndReloadsTheResults() throws Exception {
        MainActivity main = launchWithTwoAlbums();
        click(main.findViewById(R.id.search));
        ((EditText) main.findViewById(R.id.edsearch)).setText("tri");
        idle();

        main.findViewById(R.id.lout_main).performLongClick();
        idle();
        tapDialogItem(0);

        assertTrue(new File(MainActivity.hiddenDir, "c.jpg").exists());
        assertTrue(fragment(main, "album") instanceof AlbumFragment2);
        // After the hide, the search view is kept and its results reload. No album now matches
        // "tri", so the list is empty.
        assertEquals(Arrays.asList(), texts(root(main), R.id.tvAlbum));
    }

    @Test
    public void turningThePhoneOnTheAlbumsOrPhotosTabShowsTheAlbumsAgain() throws Exception {
        launchWithTwoAlbums();
        // Recreates once on the Albums tab and once after switching to Photos. Both times the
        // albums must show again.
        mainScreen.recreate();
        idle();
        click(mainScreen.get().findViewById(R.id.photos));
        mainScreen.recreate();
        idle();

        assertEquals(Arrays.asList("Trip", "Camera"), texts(root(mainScreen.get()), R.id.tvAlbum));
    }

    @Test
    public void memoriesShowsItsEmptyState() throws Exception {
        MainActivity main = launchWithTwoAlbums();

        click(main.findViewById(R.id.memories));

        assertEquals("Memories", MainActivity.titleView.getText().toString());
        // There are no memories for these photos, so only the empty-state text shows.
        assertEquals(Arrays.asList("There is no Memories.."), texts(root(main), R.id.txtnodata));
    }

    @Test
    public void backLeavesEditModeWithoutCountingTowardsExit() throws Exception {
        MainActivity main = launchWithTwoAlbums();
        click(main.findViewById(R.id.edit));

        // The first back press only leaves edit mode, which sets editMode to 0 and hides the
        // delete buttons.
        main.onBackPressed();
        idle();

        assertEquals(0, MainActivity.editMode);
        assertEquals(View.GONE, main.findViewById(R.id.listAlbum).findViewById(R.id.delete).getVisibility());
        main.onBackPressed();
        // Leaving edit mode did not count toward the double press, so this back only warns and
        // does not finish.
        assertFalse(main.isFinishing());
    }

    @Test
    public void backLeavesSearchThenAsksThenOpensTheExitScreen() throws Exception {
        MainActivity main = launchWithTwoAlbums();
        click(main.findViewById(R.id.search));

        // Back first closes the search bar, then shows the warning toast, and only the third press
        // finishes and opens StartActivity.
        main.onBackPressed();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.search_lay).getVisibility());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(StartActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
