/*
 * Tests for the Unhide tab, which lists files in MainActivity.hiddenDir and moves the selected
 * ones back when Unhide is tapped. Most tests first hide the Trip album through the Albums tab, so
 * the file has a record of where it came from. Others put a file straight into the
 * .PhotoApp/.Photos folder with no record, to show where such files are restored. After each
 * unhide the tests check the file system and the two lists in AlbumJsonStore (the image list and
 * the hidden-photo names). They also check that a failed write back leaves the file in the hidden
 * folder.
 */
package appalert.mygallery.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import unnamed.AlbumJsonStore;

public class UnhideTabTest extends GalleryTest {

    /** Hides the Trip album from the Albums tab and opens the Unhide tab. */
    private MainActivity hideTripAndOpenTheUnhideTab(File trip) throws Exception {
        // The Camera photo keeps an album on the Albums tab after Trip is hidden, so the first tab
        // still has content.
        photo("DCIM/Camera/a.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        MainActivity main = launch();
        // A long press on the album row opens a dialog, and its first item hides the album. idle()
        // lets queued main-thread work run before that dialog is read.
        main.findViewById(R.id.lout_main).performLongClick();
        idle();
        tapDialogItem(0);
        // The original file must be gone before any unhide test starts; otherwise a later
        // trip.exists() would pass without any restore.
        assertFalse(trip.exists());
        click(main.findViewById(R.id.cloud));
        return main;
    }

    @Test
    public void withNothingHiddenTheEmptyStateSaysSo() throws Exception {
        photo("DCIM/Camera/a.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        MainActivity main = launch();

        click(main.findViewById(R.id.cloud));

        assertEquals("Unhide Photo", MainActivity.titleView.getText().toString());
        assertEquals(Arrays.asList("There is no Hidden Image.."), texts(main.getWindow().getDecorView(), R.id.txtnodata));
    }

    @Test
    public void unhideMovesTheSelectedFilesBackAndRestoresTheirRecords() throws Exception {
        File trip = photo("Pictures/Trip/c.jpg", 40, 30, Color.BLUE, 1_200_000_000_000L);
        MainActivity main = hideTripAndOpenTheUnhideTab(trip);
        // The grid shows exactly the one file that was hidden.
        assertEquals(1, ((android.widget.GridView) main.findViewById(R.id.gridUnhidePhoto)).getCount());
        click(main.findViewById(R.id.select));
        click(main.findViewById(R.id.unhide));

        assertTrue(trip.exists());
        // A successful unhide moves the file out, so the hidden folder is left empty.
        assertEquals(0, new File(MainActivity.hiddenDir).listFiles().length);
        assertTrue(AlbumJsonStore.getImageList(app).contains(trip.getPath()));
        // Hidden photos are recorded by file name only, so the test checks for "c.jpg" and not the
        // full path.
        assertFalse(AlbumJsonStore.getHidePhoto(app).contains("c.jpg"));
    }

    @Test
    public void anUnhideThatCannotWriteTheFileBackKeepsItHidden() throws Exception {
        File trip = photo("Pictures/Trip/c.jpg", 40, 30, Color.BLUE, 1_200_000_000_000L);
        MainActivity main = hideTripAndOpenTheUnhideTab(trip);
        // A directory now sits at the original path, so the file can't be written back there. The
        // test expects the file to stay in the hidden folder and keep its hidden record.
        trip.mkdirs();

        click(main.findViewById(R.id.select));
        click(main.findViewById(R.id.unhide));

        assertTrue(new File(MainActivity.hiddenDir, "c.jpg").isFile());
        assertTrue(AlbumJsonStore.getHidePhoto(app).contains("c.jpg"));
    }

    @Test
    public void aHiddenFileWithoutARecordGoesToTheStorageRootAndTheOthersToTheirFolders() throws Exception {
        File trip = photo("Pictures/Trip/c.jpg", 40, 30, Color.BLUE, 1_200_000_000_000L);
        MainActivity main = hideTripAndOpenTheUnhideTab(trip);
        // d.jpg goes straight into the hidden folder with no record of an origin. Going to the
        // folder tab and back makes the Unhide tab list it next to c.jpg.
        photo(".PhotoApp/.Photos/d.jpg", 40, 30, Color.GREEN, 1_300_000_000_000L);
        click(main.findViewById(R.id.folder));
        click(main.findViewById(R.id.cloud));

        click(main.findViewById(R.id.select));
        click(main.findViewById(R.id.unhide));

        assertTrue(trip.exists());
        // With no record to follow, d.jpg is put in the storage root, while c.jpg goes back to
        // Pictures/Trip.
        assertTrue(new File(storage, "d.jpg").exists());
    }

    @Test
    public void hiddenFilesWithNoRecordsAtAllAreRestoredToTheStorageRoot() throws Exception {
        photo("DCIM/Camera/a.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        photo(".PhotoApp/.Photos/d.jpg", 40, 30, Color.GREEN, 1_300_000_000_000L);
        MainActivity main = launch();
        click(main.findViewById(R.id.cloud));

        click(main.findViewById(R.id.select));
        click(main.findViewById(R.id.unhide));

        // A file restored without a record is still added to the image list, under its new path in
        // the storage root.
        assertTrue(AlbumJsonStore.getImageList(app).contains(new File(storage, "d.jpg").getPath()));
        assertEquals(0, new File(MainActivity.hiddenDir).listFiles().length);
    }

    @Test
    public void anUnhideStillRunningWhenTheUserLeavesTheTabFinishes() throws Exception {
        File trip = photo("Pictures/Trip/c.jpg", 40, 30, Color.BLUE, 1_200_000_000_000L);
        MainActivity main = hideTripAndOpenTheUnhideTab(trip);

        click(main.findViewById(R.id.select));
        // The tab is left at once after the unhide tap. The file and its record must still be
        // restored, so the work can't depend on the tab staying open.
        clickThenLeaveFor(main.findViewById(R.id.unhide), main.findViewById(R.id.folder));

        assertTrue(trip.exists());
        assertFalse(AlbumJsonStore.getHidePhoto(app).contains("c.jpg"));
    }
}
