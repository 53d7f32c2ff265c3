package appalert.mygallery.photos.gallery;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;

import java.util.Arrays;

public class LaunchTest extends GalleryTest {

    @Test
    public void launchListsAlbumsWithCounts() throws Exception {
        photo("DCIM/Camera/a.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        photo("DCIM/Camera/b.jpg", 40, 30, Color.GREEN, 1_100_000_000_000L);
        photo("Pictures/Trip/c.jpg", 40, 30, Color.BLUE, 1_200_000_000_000L);

        MainActivity main = launch();

        assertEquals("Albums", MainActivity.titleView.getText().toString());
        assertEquals(Arrays.asList("Trip", "Camera"), texts(main.getWindow().getDecorView(), R.id.tvAlbum));
        assertEquals(Arrays.asList("(1)", "(2)"), texts(main.getWindow().getDecorView(), R.id.tvAlbumCount));
    }
}
