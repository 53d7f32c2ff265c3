/*
 * Builds GridLoutActivity on its own, after scanning two JPEGs from different folders into
 * MediaStoreProvider. Its gridUnhidePhoto adapter must then list both images.
 */
package appalert.mygallery.photos.gallery;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.GridView;

import host.MediaStoreProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GridScreenTest extends GalleryTest {

    @Test
    public void everyImageIsListed() throws Exception {
        photo("DCIM/Camera/a.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        photo("Pictures/Trip/b.jpg", 40, 30, Color.BLUE, 1_100_000_000_000L);
        // The scan happens here and not through launch(), because this screen is built directly
        // without the splash step.
        MediaStoreProvider.scan(app.getContentResolver(), storage);

        GridLoutActivity grid = Robolectric.buildActivity(GridLoutActivity.class).setup().get();
        idle();

        assertEquals(2, ((GridView) grid.findViewById(R.id.gridUnhidePhoto)).getAdapter().getCount());
    }
}
