/*
 * Tests the Photos tab of MainActivity with three photos: old.jpg on one day, and new1.jpg and
 * new2.jpg a few days later in another album. The tests check the date-grouped grid, opening the
 * viewer, selection by long press or select-all, and the bottom-bar actions delete, hide, move,
 * copy and share. They also check name clashes with files already in place. The last test checks
 * that a hide still completes when the user switches tabs before its background work runs. Cells
 * are located by their lay_rel id. Results are checked against the files on disk and
 * AlbumJsonStore.
 */
package appalert.mygallery.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AlbumJsonStore;
import unnamed.PhotoData;

public class PhotosTabTest extends GalleryTest {
    private static final long DAY1 = 1_600_000_000_000L;
    /**
     * DAY2 is 3 × 24 × 3600 × 1000 = 259,200,000 ms after DAY1, so the photos fall on two dates.
     * new2 is only 1000 ms after new1, on the same date.
     */
    private static final long DAY2 = DAY1 + 3 * 24 * 3600 * 1000L;

    private File older, newer1, newer2;

    private MainActivity openPhotosTab() throws Exception {
        older = photo("DCIM/Camera/old.jpg", 40, 30, Color.RED, DAY1);
        newer1 = photo("DCIM/Camera/new1.jpg", 40, 30, Color.GREEN, DAY2);
        newer2 = photo("Pictures/Trip/new2.jpg", 40, 30, Color.BLUE, DAY2 + 1000);
        MainActivity main = launch();
        click(main.findViewById(R.id.photos));
        return main;
    }

    /** The photo cells of the grid, in order. */
    private static List<View> cells(MainActivity main) {
        // Only grid children with the lay_rel id count as photo cells. Children with other ids are
        // left out.
        return children(main.findViewById(R.id.grid), R.id.lay_rel);
    }

    private static void select(MainActivity main, int cell) {
        // A long press starts selection mode with that cell selected.
        cells(main).get(cell).performLongClick();
        idle();
    }

    @Test
    public void gridHasAHeaderPerDateAndTapOpensTheViewer() throws Exception {
        MainActivity main = openPhotosTab();

        assertEquals("Photos", MainActivity.titleView.getText().toString());
        GridView grid = main.findViewById(R.id.grid);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Null adapter items are skipped. Every other item counts as a photo if it is a
            // PhotoData and as a header otherwise.
            if (item != null) {
                rows.add(item instanceof PhotoData ? "photo" : "header");
            }
        }
        // The older date with one photo comes first, then the later date with two, so cell 0 is
        // old.jpg.
        assertEquals(Arrays.asList("header", "photo", "header", "photo", "photo"), rows);
        click(cells(main).get(0));
        Intent viewer = nextStarted(main);
        assertEquals(ImageSlidingActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives all three photos in the "arrylist" extra, not only the one tapped.
        assertEquals(3, ((ArrayList<?>) viewer.getSerializableExtra("arrylist")).size());
    }

    @Test
    public void thePhotosShowAgainAfterVisitingAnotherTab() throws Exception {
        MainActivity main = openPhotosTab();

        click(main.findViewById(R.id.folder));
        click(main.findViewById(R.id.photos));

        // Switching to the folder tab and back must rebuild the cells.
        assertFalse(cells(main).isEmpty());
    }

    @Test
    public void longPressStartsSelectionAndSelectAllToggles() throws Exception {
        MainActivity main = openPhotosTab();

        select(main, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_phots).getVisibility());
        View mark = cells(main).get(0).findViewById(R.id.rememberMeCheckBox);
        // The selected cell's check mark must be visible and have a background drawn.
        assertTrue(mark.isShown() && mark.getBackground() != null);
        click(main.findViewById(R.id.select));
        assertEquals("UnSelect All", MainActivity.selectView.getText().toString());
        // A second select-all tap clears the whole selection, so the bottom bar hides again.
        click(main.findViewById(R.id.select));
        assertEquals("Select All", MainActivity.selectView.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_phots).getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedPhotos() throws Exception {
        MainActivity main = openPhotosTab();

        // Select-all alone, with no long press first, selects all three photos for the delete.
        click(main.findViewById(R.id.select));
        click(main.findViewById(R.id.delete));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertFalse(older.exists() || newer1.exists() || newer2.exists());
        assertEquals(0, cells(main).size());
    }

    @Test
    public void hideMovesTheSelectionIntoTheHiddenList() throws Exception {
        MainActivity main = openPhotosTab();

        select(main, 0);
        click(main.findViewById(R.id.hide));

        File hidden = new File(MainActivity.hiddenDir);
        // Only the selected photo goes into the hidden folder. The grid keeps the other two, and
        // the hidden list stores the name of the file that was moved.
        assertEquals(1, hidden.listFiles().length);
        assertEquals(2, cells(main).size());
        assertTrue(AlbumJsonStore.getHidePhoto(app).contains(hidden.listFiles()[0].getName()));
    }

    @Test
    public void moveSendsTheSelectionToThePickedAlbum() throws Exception {
        MainActivity main = openPhotosTab();

        click(main.findViewById(R.id.select));
        click(main.findViewById(R.id.ad_album));
        tapPickerAlbum(latestDialog(), "Trip");
        // Item 0 of the action dialog is move. All three photos end in Trip, and Camera is left
        // empty.
        tapDialogItem(0);

        assertEquals(3, newer2.getParentFile().listFiles().length);
        assertEquals(0, older.getParentFile().listFiles().length);
    }

    @Test
    public void shareSendsTheSelectionAndAnEmptySelectionOnlyWarns() throws Exception {
        MainActivity main = openPhotosTab();

        click(main.findViewById(R.id.share));
        // With nothing selected, share only shows this toast and starts no intent.
        assertEquals("Please select at least one photo first!..", ShadowToast.getTextOfLatestToast());

        select(main, 0);
        click(main.findViewById(R.id.share));
        Intent share = nextStarted(main);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // One selected photo gives a send-multiple intent with one stream.
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void copyGoesIntoAnAlbumAddedFromThePicker() throws Exception {
        MainActivity main = openPhotosTab();

        select(main, 0);
        click(main.findViewById(R.id.ad_album));
        android.app.Dialog picker = latestDialog();
        // The album is added through the picker and then picked. Item 1 of the action dialog is
        // copy.
        addPickerAlbum(picker, "Best");
        tapPickerAlbum(picker, "Best");
        tapDialogItem(1);

        File best = new File(storage, "PhotoGallery/Pictures/Best");
        assertEquals(1, best.listFiles().length);
        // A copy puts one file in Best and leaves all three originals in place.
        assertTrue(older.exists() && newer1.exists() && newer2.exists());
    }

    @Test
    public void aMoveThatCannotWriteTheTargetKeepsTheFile() throws Exception {
        MainActivity main = openPhotosTab();
        // A folder named old.jpg in Trip blocks writing the moved file there, so the source must
        // not be removed.
        new File(newer2.getParentFile(), "old.jpg").mkdirs();

        select(main, 0);
        click(main.findViewById(R.id.ad_album));
        tapPickerAlbum(latestDialog(), "Trip");
        tapDialogItem(0);

        assertTrue(older.exists());
    }

    @Test
    public void hidingANameHiddenBeforeKeepsBothFiles() throws Exception {
        MainActivity main = openPhotosTab();
        File hiddenBefore = hiddenBefore("old.jpg");

        select(main, 0);
        click(main.findViewById(R.id.hide));

        // The earlier three-byte file keeps its length, and old.jpg stays in Camera instead of
        // replacing it.
        assertEquals(3, hiddenBefore.length());
        assertTrue(older.exists());
    }

    @Test
    public void aHideStillRunningWhenTheUserLeavesTheTabFinishes() throws Exception {
        MainActivity main = openPhotosTab();

        select(main, 0);
        // The hide's background work is queued, the folder tab is tapped, and only then does the
        // queued work run. The file and the hidden list must still be updated.
        clickThenLeaveFor(main.findViewById(R.id.hide), main.findViewById(R.id.folder));

        assertTrue(new File(MainActivity.hiddenDir, "old.jpg").exists());
        assertTrue(AlbumJsonStore.getHidePhoto(app).contains("old.jpg"));
    }
}
