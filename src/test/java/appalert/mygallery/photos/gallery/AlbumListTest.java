/*
 * Robolectric tests of the album screen opened for the Camera album. They cover sorting and
 * opening the viewer, select all and delete, sharing, moving and copying to another album, and
 * hiding, plus the cases where a target cannot be written or a hidden name is taken. Each test
 * builds the same four photos, three in DCIM/Camera and one in Pictures/Trip, then starts the main
 * screen, taps the Camera row and builds the album activity from the intent that tap started.
 * Results are checked on the files on disk, on AlbumJsonStore's lists, and on the intents and
 * toasts the screen produces.
 */
package appalert.mygallery.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumJsonStore;
import unnamed.PhotoData;

public class AlbumListTest extends GalleryTest {
    /**
     * Set by openCameraAlbum, so every test calls it before using these files.
     */
    private File oldest, middle, newest, trip;

    /** Opens the Camera album from the Albums tab, as a tap on it does. */
    private AlbumPhotoListActivity openCameraAlbum() throws Exception {
        // Written out of time order and with distinct last-modified times, so the newest-first
        // order in the checks comes from the times and not from creation order.
        oldest = photo("DCIM/Camera/oldest.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        newest = photo("DCIM/Camera/newest.jpg", 40, 30, Color.GREEN, 1_300_000_000_000L);
        middle = photo("DCIM/Camera/middle.jpg", 40, 30, Color.YELLOW, 1_100_000_000_000L);
        trip = photo("Pictures/Trip/trip.jpg", 40, 30, Color.BLUE, 1_200_000_000_000L);
        MainActivity main = launch();
        // Scans every row of the album list and clicks the one titled Camera.
        for (View row : children(main.findViewById(R.id.listAlbum), R.id.lout_main)) {
            if ("Camera".contentEquals(((android.widget.TextView) row.findViewById(R.id.tvAlbum)).getText())) {
                click(row);
            }
        }
        Intent open = nextStarted(main);
        AlbumPhotoListActivity album = Robolectric.buildActivity(AlbumPhotoListActivity.class, open).setup().get();
        idle();
        return album;
    }

    private static List<View> cells(AlbumPhotoListActivity album) {
        return children(album.findViewById(R.id.gridAlbum), R.id.lay_rel);
    }

    @Test
    public void theAlbumListsItsItemsNewestFirstAndTapOpensTheViewer() throws Exception {
        AlbumPhotoListActivity album = openCameraAlbum();

        // Three items: the Trip photo is in another folder and is not counted.
        assertEquals("Camera(3)", ((android.widget.TextView) album.findViewById(R.id.title)).getText().toString());
        // The first cell is the newest photo, as the extra below shows.
        click(cells(album).get(0));
        Intent viewer = nextStarted(album);
        assertEquals(ImageSlidingActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the whole album as a serializable list under the arrylist key, ordered
        // by time: 1.3e12, then 1.1e12, then 1.0e12.
        ArrayList<?> items = (ArrayList<?>) viewer.getSerializableExtra("arrylist");
        assertEquals(newest.getPath(), ((PhotoData) items.get(0)).getImagePath());
        assertEquals(middle.getPath(), ((PhotoData) items.get(1)).getImagePath());
        assertEquals(oldest.getPath(), ((PhotoData) items.get(2)).getImagePath());
    }

    @Test
    public void selectAllThenDeleteAsksAndRemovesThem() throws Exception {
        AlbumPhotoListActivity album = openCameraAlbum();

        click(album.findViewById(R.id.select));
        // The select button's label flips once everything is selected.
        assertEquals("UnSelect", ((android.widget.TextView) album.findViewById(R.id.select)).getText().toString());
        click(album.findViewById(R.id.delete));
        // Delete asks first, and the positive button goes on to remove the files.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertFalse(oldest.exists() || middle.exists() || newest.exists());
        assertTrue(trip.exists());
        // The deleted photos also leave the stored image list.
        assertFalse(AlbumJsonStore.getImageList(app).contains("newest.jpg"));
    }

    @Test
    public void longPressSelectsAndShareSendsTheSelection() throws Exception {
        AlbumPhotoListActivity album = openCameraAlbum();

        click(album.findViewById(R.id.share));
        // With nothing selected, share shows this toast before anything is selected.
        assertEquals("Please select at least one photo/video first!..", ShadowToast.getTextOfLatestToast());
        // A long press selects the cell, giving the share below something to send.
        cells(album).get(0).performLongClick();
        click(album.findViewById(R.id.share));

        Intent share = nextStarted(album);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // One stream, for the one photo selected by the long press.
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void moveAndCopyToAnotherAlbum() throws Exception {
        AlbumPhotoListActivity album = openCameraAlbum();

        cells(album).get(0).performLongClick();
        click(album.findViewById(R.id.ad_album));
        tapPickerAlbum(latestDialog(), "Trip");
        // Item 1 of the action dialog copies: the source stays and a file with the same name
        // appears in Trip.
        tapDialogItem(1);
        assertTrue(newest.exists());
        assertTrue(new File(trip.getParentFile(), "newest.jpg").exists());

        // The copy left newest in place, so cell 1 is still middle.
        cells(album).get(1).performLongClick();
        click(album.findViewById(R.id.ad_album));
        tapPickerAlbum(latestDialog(), "Trip");
        // Item 0 moves: the source is gone from Camera.
        tapDialogItem(0);
        assertFalse(middle.exists());
        assertTrue(new File(trip.getParentFile(), "middle.jpg").exists());
    }

    @Test
    public void copyGoesIntoAnAlbumAddedFromThePicker() throws Exception {
        AlbumPhotoListActivity album = openCameraAlbum();

        cells(album).get(0).performLongClick();
        click(album.findViewById(R.id.ad_album));
        android.app.Dialog picker = latestDialog();
        // An album added in the picker lands under PhotoGallery/Pictures in storage, as the path
        // check below shows.
        addPickerAlbum(picker, "Best");
        tapPickerAlbum(picker, "Best");
        tapDialogItem(1);

        assertTrue(new File(storage, "PhotoGallery/Pictures/Best/newest.jpg").exists());
        assertTrue(newest.exists());
    }

    @Test
    public void comingBackFromTheViewerKeepsEachItemsDatesAndTheOrder() throws Exception {
        AlbumPhotoListActivity album = openCameraAlbum();
        click(cells(album).get(0));
        Intent open = nextStarted(album);
        // The list's string form is kept so that the later list can be compared on order and on
        // each item's fields, dates included.
        String shown = String.valueOf(open.getSerializableExtra("arrylist"));
        ImageSlidingActivity viewer = Robolectric.buildActivity(ImageSlidingActivity.class, open).setup().get();
        idle();

        viewer.onBackPressed();
        // Hands the viewer's back result to the album screen, as the framework would on return.
        shadowOf(album).receiveResult(open, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        idle();

        click(cells(album).get(0));
        assertEquals(shown, String.valueOf(nextStarted(album).getSerializableExtra("arrylist")));
    }

    @Test
    public void hideMovesTheSelectionIntoTheHiddenList() throws Exception {
        AlbumPhotoListActivity album = openCameraAlbum();

        cells(album).get(0).performLongClick();
        click(album.findViewById(R.id.hide));

        assertFalse(newest.exists());
        // The hidden file keeps its name in the hidden directory and is listed by that name in the
        // hidden store.
        assertTrue(new File(MainActivity.hiddenDir, "newest.jpg").exists());
        assertTrue(AlbumJsonStore.getHidePhoto(app).contains("newest.jpg"));
        // The grid drops the hidden item, leaving two cells.
        assertEquals(2, cells(album).size());
    }

    @Test
    public void aMoveThatCannotWriteTheTargetKeepsTheFile() throws Exception {
        AlbumPhotoListActivity album = openCameraAlbum();
        // A directory at the target name stops the move from writing the file.
        new File(trip.getParentFile(), "newest.jpg").mkdirs();

        cells(album).get(0).performLongClick();
        click(album.findViewById(R.id.ad_album));
        tapPickerAlbum(latestDialog(), "Trip");
        tapDialogItem(0);

        assertTrue(newest.exists());
        // After the failed move, the source keeps its place in the stored image list.
        assertTrue(AlbumJsonStore.getImageList(app).contains(newest.getPath()));
    }

    @Test
    public void movingAVideoTakesItOutOfTheAlbum() throws Exception {
        File clip = new File(storage, "DCIM/Camera/clip.mp4");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        // Newer than every photo, so the clip is cell 0 and the one that is moved below.
        clip.setLastModified(1_400_000_000_000L);
        AlbumPhotoListActivity album = openCameraAlbum();
        assertEquals(4, cells(album).size());

        cells(album).get(0).performLongClick();
        click(album.findViewById(R.id.ad_album));
        tapPickerAlbum(latestDialog(), "Trip");
        tapDialogItem(0);

        assertTrue(new File(trip.getParentFile(), "clip.mp4").exists());
        assertEquals(3, cells(album).size());
    }

    @Test
    public void hidingANameHiddenBeforeKeepsBothFiles() throws Exception {
        AlbumPhotoListActivity album = openCameraAlbum();
        // An earlier hidden file with the same name; the assertions expect it to keep its 3 bytes
        // and the photo to stay where it was.
        File hiddenBefore = hiddenBefore("newest.jpg");

        cells(album).get(0).performLongClick();
        click(album.findViewById(R.id.hide));

        assertEquals(3, hiddenBefore.length());
        assertTrue(newest.exists());
    }
}
