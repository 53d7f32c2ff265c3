/*
 * Robolectric tests, run with native graphics so that decoded bitmaps hold real pixels, of the
 * brightness setting. They check that it lightens the Photos tab thumbnail and the album cover,
 * and that with it off the thumbnail matches its photo. Each test writes a flat grey JPEG with red
 * 100 and reads the red channel at the middle of what Glide drew.
 */
package appalert.mygallery.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import unnamed.IntSettingsStore;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrightnessTest extends GalleryTest {
    /**
     * Red 100, so the brightness checks need a drawn red above 115.
     */
    private static final int GREY = Color.rgb(100, 100, 100);

    /** The red channel of the first thumbnail of the Photos tab, once Glide has drawn it. */
    private int thumbnailRed() throws Exception {
        photo("DCIM/Camera/grey.jpg", 64, 64, GREY, 1_000_000_000_000L);
        MainActivity main = launch();
        click(main.findViewById(R.id.photos));
        ViewGroup grid = main.findViewById(R.id.grid);
        ImageView thumbnail = null;
        // Stops at the first grid child that has an ivPhoto view.
        for (int i = 0; i < grid.getChildCount() && thumbnail == null; i++) {
            thumbnail = grid.getChildAt(i).findViewById(R.id.ivPhoto);
        }
        return drawnRed(thumbnail);
    }

    /** The red channel at the middle of the image, once Glide has drawn it. */
    private static int drawnRed(ImageView thumbnail) throws Exception {
        // Polls up to 100 times, each time advancing the main looper 50 ms and sleeping 50 ms so
        // Glide's background decode can finish, until the drawable is a GlideBitmapDrawable.
        for (int i = 0; i < 100 && !(thumbnail.getDrawable() != null && thumbnail.getDrawable().getCurrent() instanceof GlideBitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        Bitmap bitmap = ((GlideBitmapDrawable) thumbnail.getDrawable().getCurrent()).getBitmap();
        return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void withBrightnessOnAThumbnailIsBrighterThanItsPhoto() throws Exception {
        // Stores 1 under the brightness key before the screen is launched.
        IntSettingsStore.setBrightness(app, "param_valid_brightness", 1);

        assertTrue(thumbnailRed() > Color.red(GREY) + 15);
    }

    @Test
    public void withBrightnessOnAnAlbumCoverIsBrighterThanItsPhoto() throws Exception {
        IntSettingsStore.setBrightness(app, "param_valid_brightness", 1);
        photo("DCIM/Camera/grey.jpg", 64, 64, GREY, 1_000_000_000_000L);
        MainActivity main = launch();

        assertTrue(drawnRed((ImageView) main.findViewById(R.id.ivAlbum)) > Color.red(GREY) + 15);
    }

    @Test
    public void withBrightnessOffAThumbnailIsUnchanged() throws Exception {
        // Within 3 of 100, which leaves room for JPEG rounding.
        assertEquals(Color.red(GREY), thumbnailRed(), 3);
    }
}
