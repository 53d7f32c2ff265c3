/*
 * Tests for the full-screen viewer, opened from the Photos tab on three photos taken at different
 * times. Each test uses the toolbar buttons or the popup menu and then checks the pager's items,
 * the files on disk, the AlbumJsonStore image list, or the intent sent to another activity. The
 * popup menu is driven through Robolectric's shadow: the item's click listener is called directly,
 * not by tapping a drawn menu. Failure cases block the move or rename target with a directory or
 * another photo's name, and expect the source file to survive.
 */
package appalert.mygallery.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;

import unnamed.AlbumJsonStore;
import unnamed.PhotoData;

public class ViewerTest extends GalleryTest {
    /**
     * Created once per test instance, so calling openViewer() again reopens the same three files
     * and does not add new ones.
     */
    private File first, second, trip;

    /** Opens the viewer on the newest photo from the Photos tab, as a tap on it does. */
    private ImageSlidingActivity openViewer() throws Exception {
        if (first == null) {
            // The timestamps run first (1_100_000_000_000) > second (1_000_000_000_000) > trip
            // (900_000_000_000), so first is the newest photo and is shown when the viewer opens.
            first = photo("DCIM/Camera/first.jpg", 40, 30, Color.RED, 1_100_000_000_000L);
            second = photo("DCIM/Camera/second.jpg", 40, 30, Color.GREEN, 1_000_000_000_000L);
            trip = photo("Pictures/Trip/trip.jpg", 40, 30, Color.BLUE, 900_000_000_000L);
        }
        return openViewer(launch());
    }

    private static PhotoData current(ImageSlidingActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        // The current pager position is an index into viewer.items, so the result is always in
        // step with any item that was removed or renamed.
        return viewer.items.get(pager.getCurrentItem());
    }

    private static void menu(int itemId) {
        // Robolectric keeps the most recently shown PopupMenu, so this works only after openMenu
        // has shown one. Later calls without openMenu reuse that same popup.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        // The listener is invoked directly with the menu item found by id. The popup is then
        // dismissed and the main looper drained, so any dialog or started activity is ready to
        // check.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        popup.dismiss();
        idle();
    }

    private static void openMenu(ImageSlidingActivity viewer) {
        click(viewer.findViewById(R.id.lout_setting));
    }

    @Test
    public void pagesShowWithTheirThumbnailStripAndShareSendsTheCurrentItem() throws Exception {
        ImageSlidingActivity viewer = openViewer();

        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The thumbnail strip lists the same three items as the pager.
        assertEquals(3, ((android.widget.Gallery) viewer.findViewById(R.id.gallery1)).getCount());
        String shown = new File(current(viewer).getImagePath()).getName();
        assertEquals(shown, ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        // Each page draws its photo in a GestureImageView, the zoomable view that WidgetsTest
        // checks on its own.
        assertTrue(pager.findViewById(R.id.ivPhoto) instanceof org.ece.owngallery.ui.helpercomponent.GestureImageView);
        pager.setCurrentItem(1);
        // Moving to page 1 changes the title to that item's file name, so the title follows the
        // page.
        assertEquals(new File(viewer.items.get(1).getImagePath()).getName(), ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        pager.setCurrentItem(0);

        click(viewer.findViewById(R.id.lout_share));
        Intent chooser = nextStarted(viewer);
        // Share starts a chooser; the ACTION_SEND intent is inside it as EXTRA_INTENT, and its
        // stream URI ends in the shown file's name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(shown, ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void rotationIsKeptAcrossAReopen() throws Exception {
        ImageSlidingActivity viewer = openViewer();
        String path = current(viewer).getImagePath();

        click(viewer.findViewById(R.id.lout_rotate));
        assertEquals(90, current(viewer).getRotate());
        click(viewer.findViewById(R.id.lout_rotate));
        click(viewer.findViewById(R.id.lout_rotate));
        click(viewer.findViewById(R.id.lout_rotate));
        // Four quarter turns bring the rotation back from 90 to 0. The fifth click below leaves
        // the photo at 90 for the reopen.
        assertEquals(0, current(viewer).getRotate());
        click(viewer.findViewById(R.id.lout_rotate));

        ImageSlidingActivity reopened = openViewer();
        assertEquals(path, current(reopened).getImagePath());
        // The rotation is read back after the reopen, so it is stored with the photo and is more
        // than state held by the activity.
        assertEquals(90, current(reopened).getRotate());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndShowsTheNext() throws Exception {
        ImageSlidingActivity viewer = openViewer();
        File shown = new File(current(viewer).getImagePath());

        click(viewer.findViewById(R.id.lout_delete));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertFalse(shown.exists());
        // Deleting the current photo takes it out of items, so 3 becomes 2 and the pager shows the
        // next one.
        assertEquals(2, viewer.items.size());
        // The image list no longer holds an entry matching the file's name.
        assertFalse(AlbumJsonStore.getImageList(app).contains(shown.getName()));
    }

    @Test
    public void deletingTheLastItemClosesTheViewer() throws Exception {
        ImageSlidingActivity viewer = openViewer();
        // Each pass deletes whatever is current. After three deletes items is empty and the viewer
        // must close itself.
        for (int left = 3; left > 0; left--) {
            click(viewer.findViewById(R.id.lout_delete));
            tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        }

        assertTrue(viewer.isFinishing());
        // The viewer finishes with RESULT_OK when nothing is left to show.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(viewer).getResultCode());
    }

    @Test
    public void moveAndCopyToAnotherAlbum() throws Exception {
        ImageSlidingActivity viewer = openViewer();
        File shown = new File(current(viewer).getImagePath());

        openMenu(viewer);
        menu(R.id.menu_copy);
        pickAlbum("Trip");
        // A copy leaves the source where it was and adds a file of the same name to the Trip
        // folder.
        assertTrue(shown.exists());
        assertTrue(new File(trip.getParentFile(), shown.getName()).exists());

        // The current item is read again after the copy, and it is the one the move then sends to
        // Trip.
        File other = new File(current(viewer).getImagePath());
        click(viewer.findViewById(R.id.lout_move));
        pickAlbum("Trip");
        assertTrue(new File(trip.getParentFile(), other.getName()).exists());
    }

    @Test
    public void renameRenamesTheFileKeepingItsExtension() throws Exception {
        ImageSlidingActivity viewer = openViewer();
        File shown = new File(current(viewer).getImagePath());

        openMenu(viewer);
        menu(R.id.menu_rename);
        ((EditText) latestDialog().findViewById(R.id.etPhotoName)).setText("renamed");
        click(latestDialog().findViewById(R.id.tvSave));

        assertFalse(shown.exists());
        // Only the name without an extension is typed, and ".jpg" is kept, so the file becomes
        // renamed.jpg in the same folder.
        assertTrue(new File(shown.getParentFile(), "renamed.jpg").exists());
        assertTrue(AlbumJsonStore.getImageList(app).contains("renamed.jpg"));
    }

    @Test
    public void aMoveThatCannotWriteTheTargetKeepsTheFile() throws Exception {
        ImageSlidingActivity viewer = openViewer();
        File shown = new File(current(viewer).getImagePath());
        // A directory with the shown file's name now sits in Trip, so the move can't write its
        // target. The source file and all 3 items must remain.
        new File(trip.getParentFile(), shown.getName()).mkdirs();

        click(viewer.findViewById(R.id.lout_move));
        pickAlbum("Trip");

        assertTrue(shown.exists());
        assertEquals(3, viewer.items.size());
    }

    @Test
    public void renamingOntoAnotherPhotosNameFailsAndKeepsBoth() throws Exception {
        ImageSlidingActivity viewer = openViewer();
        File shown = new File(current(viewer).getImagePath());
        File other = new File(viewer.items.get(1).getImagePath());
        long otherLength = other.length();

        openMenu(viewer);
        menu(R.id.menu_rename);
        ((EditText) latestDialog().findViewById(R.id.etPhotoName)).setText(other.getName().replace(".jpg", ""));
        click(latestDialog().findViewById(R.id.tvSave));

        assertEquals("Failed to rename file", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(shown.exists());
        // The other file keeps its length, so it was not overwritten, and the current item still
        // points at the old path.
        assertEquals(otherLength, other.length());
        assertEquals(shown.getPath(), current(viewer).getImagePath());
    }

    @Test
    public void anEditorResultWithoutAFileLeavesThePages() throws Exception {
        ImageSlidingActivity viewer = openViewer();
        String path = current(viewer).getImagePath();

        // A RESULT_OK for request code 500 that carries no data must leave the current page and
        // all 3 items as they were.
        viewer.onActivityResult(500, android.app.Activity.RESULT_OK, new Intent());

        assertEquals(path, current(viewer).getImagePath());
        assertEquals(3, viewer.items.size());
    }

    @Test
    public void slideshowStepsByTheIntervalUntilStopped() throws Exception {
        ImageSlidingActivity viewer = openViewer();
        ViewPager pager = viewer.findViewById(R.id.pager);

        openMenu(viewer);
        menu(R.id.menu_startslideshow);
        // The main looper is advanced by 6 seconds of fake time, so scheduled slideshow steps run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, pager.getCurrentItem());

        openMenu(viewer);
        // Picking the same menu item again stops the slideshow: after 9 more seconds the pager is
        // still on page 1.
        menu(R.id.menu_startslideshow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void menuOpensSettingsAndDetailsAndHandsEditingToOtherApps() throws Exception {
        ImageSlidingActivity viewer = openViewer();
        String path = current(viewer).getImagePath();

        openMenu(viewer);
        menu(R.id.menu_setting);
        assertEquals(SettingActivity.class.getName(), nextStarted(viewer).getComponent().getClassName());
        // menu() is called again without openMenu, so these items come from the same latest popup.
        menu(R.id.menu_crop);
        // Crop goes straight to the "com.android.camera.action.CROP" action, while edit and set
        // wallpaper go through a chooser whose EXTRA_INTENT holds the real action.
        assertEquals("com.android.camera.action.CROP", nextStarted(viewer).getAction());
        menu(R.id.menu_edit);
        assertEquals(Intent.ACTION_EDIT, ((Intent) nextStarted(viewer).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        menu(R.id.menu_setwallpaper);
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) nextStarted(viewer).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        menu(R.id.menu_details);
        Intent details = nextStarted(viewer);
        assertEquals(ImageDetailActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the current photo's path in the "imagepath" extra.
        assertEquals(path, details.getStringExtra("imagepath"));
    }

    /** Picks the album of that name in the viewer's album picker and confirms. */
    private static void pickAlbum(String name) {
        android.app.Dialog dialog = latestDialog();
        tapPickerAlbum(dialog, name);
        click(dialog.findViewById(R.id.tvOkay));
    }
}
