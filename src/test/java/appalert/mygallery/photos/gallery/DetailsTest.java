/*
 * Robolectric tests of the details screen. They check the text it shows for a JPEG whose extras
 * give its rotation and dates, its fallback for a file that cannot be decoded, the date it shows
 * when opened from the viewer's menu, and how formatSize chooses between KB and MB. The screen
 * reads its input from intent extras, so most tests build the intent by hand and check the
 * TextViews by id.
 */
package appalert.mygallery.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.RandomAccessFile;

public class DetailsTest extends GalleryTest {

    private static String text(ImageDetailActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheFiguresOfAJpegOfKnownSize() throws Exception {
        File jpeg = photo("DCIM/Camera/known.jpg", 64, 48, Color.RED, 1_000_000_000_000L);
        try (RandomAccessFile file = new RandomAccessFile(jpeg, "rw")) {
            // 3 * 1024 + 100 = 3172 bytes; the expected 3.00 KB shows the size is taken in whole
            // kilobytes, so the extra 100 bytes are dropped.
            file.setLength(3 * 1024 + 100);
        }
        // The dates are passed as ready-made text and shown as given after their labels.
        Intent intent = new Intent(app, ImageDetailActivity.class)
                .putExtra("imagepath", jpeg.getPath())
                .putExtra("rotate", 90)
                .putExtra("createdate", "5 March 2020 14 :7 :9")
                .putExtra("addeddate", "6 March 2020 10 :0 :0")
                .putExtra("albumtype", "0");

        ImageDetailActivity details = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();

        assertEquals("Title: known.jpg", text(details, R.id.tvTitle));
        // Two spaces after the label, as the screen builds this line.
        assertEquals("Created:  5 March 2020 14 :7 :9", text(details, R.id.tvCreated));
        assertEquals("Added: 6 March 2020 10 :0 :0", text(details, R.id.tvAdded));
        assertEquals("File Size: 3.00 KB", text(details, R.id.tvSize));
        assertEquals("Orientation: 90", text(details, R.id.tvOrientation));
        // 64 x 48 comes from decoding the image itself, not from the extras.
        assertEquals("Resolution: 64 x 48", text(details, R.id.tvResolution));
        assertEquals("Path: " + jpeg.getPath(), text(details, R.id.tvPath));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPhotoThatCannotBeDecodedShowsItsDetailsWithoutAResolution() throws Exception {
        File broken = new File(storage, "DCIM/Camera/broken.jpg");
        broken.getParentFile().mkdirs();
        // Three bytes that do not form an image, so decoding yields no size.
        java.nio.file.Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(app, ImageDetailActivity.class)
                .putExtra("imagepath", broken.getPath())
                .putExtra("albumtype", "0");

        ImageDetailActivity details = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();

        assertEquals("Title: broken.jpg", text(details, R.id.tvTitle));
        // With no size decoded, the resolution row is hidden rather than shown empty.
        assertEquals(android.view.View.GONE, details.findViewById(R.id.tvResolution).getVisibility());
    }

    @Test
    public void detailsFromTheViewerShowTheDayThePhotoWasTaken() throws Exception {
        photo("DCIM/Camera/taken.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        ImageSlidingActivity viewer = openViewer(launch());
        click(viewer.findViewById(R.id.lout_setting));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the details item directly, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_details));
        popup.dismiss();

        ImageDetailActivity details = Robolectric.buildActivity(ImageDetailActivity.class, nextStarted(viewer)).setup().get();

        // The photo's timestamp of 1,000,000,000,000 ms falls in this month and year in any time
        // zone, so only the day is left unchecked.
        assertTrue(text(details, R.id.tvCreated).contains(" September 2001 "));
    }

    @Test
    public void sizesFromOneMegabyteOnAreShownInMegabytes() {
        ImageDetailActivity details = new ImageDetailActivity();

        // formatSize takes kilobytes: 1024 stays in KB, while 1536 becomes 1536 / 1024 = 1.50 MB.
        assertEquals("1024.00 KB", details.formatSize(1024));
        assertEquals("1.50 MB", details.formatSize(1536));
    }
}
