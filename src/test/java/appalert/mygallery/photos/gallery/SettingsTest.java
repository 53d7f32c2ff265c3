/*
 * Robolectric tests for the settings screen that drive its rows and dialogs the way a user would,
 * then check both the labels on screen and the values that IntSettingsStore returns under the
 * "param_valid_..." keys. Two tests also launch the main screen, to show that a settings change
 * reaches the Photos grid and the album list. Both screens share one application, so a value saved
 * in one is read back by the other. Nothing is mocked: the tests check where each value ends up,
 * including URIs, result codes and drawables.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import unnamed.IntSettingsStore;

public class SettingsTest extends GalleryTest {

    /**
     * setup() runs the activity through create, start and resume, so its rows are bound to the
     * stored values before a test reads them. Each call builds a new instance, which is how the
     * toggle test checks a reopen.
     */
    private SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the text into the slideshow interval dialog and taps Ok. */
    private static void enterInterval(SettingActivity settings, String text) {
        click(settings.findViewById(R.id.lout_slideshow_interval));
        ((EditText) ((android.view.ViewGroup) latestDialog().findViewById(android.R.id.custom)).getChildAt(0)).setText(text);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void slideshowIntervalIsSavedAndAnEmptyOrTooLongEntryChangesNothing() {
        SettingActivity settings = openSettings();
        // The label starts at "3 seconds" before anything has been saved.
        assertEquals("3 seconds", text(settings, R.id.tvinterval));

        enterInterval(settings, "5");
        assertEquals("5 seconds", text(settings, R.id.tvinterval));

        enterInterval(settings, "");
        // An empty entry is turned away, so the stored value stays at the 5 set just above rather
        // than being reset.
        assertEquals(5, IntSettingsStore.getSlideshowInterval(app, "param_valid_slideshow_interval"));
        assertEquals("5 seconds", text(settings, R.id.tvinterval));

        // This entry has eleven digits, which is more than Integer.MAX_VALUE (2147483647) can
        // hold; the saved 5 and its label must both stay unchanged.
        enterInterval(settings, "99999999999");
        assertEquals(5, IntSettingsStore.getSlideshowInterval(app, "param_valid_slideshow_interval"));
        assertEquals("5 seconds", text(settings, R.id.tvinterval));
    }

    @Test
    public void columnsChosenInSettingsAreTheOnesThePhotosTabUses() throws Exception {
        photo("DCIM/Camera/a.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        // The main screen is launched before the column count changes, so the Photos grid can only
        // show 2 if it reads the setting when the tab is opened.
        MainActivity main = launch();
        SettingActivity settings = openSettings();

        click(settings.findViewById(R.id.lout_thumbnaillist));
        // Item 0 of the column dialog is the choice whose label reads "2 in portrait".
        tapDialogItem(0);
        assertEquals("2 in portrait", text(settings, R.id.tvColumns));

        click(main.findViewById(R.id.photos));
        assertEquals(2, ((GridView) main.findViewById(R.id.grid)).getNumColumns());
    }

    @Test
    public void togglesAreStoredAndReadBack() {
        SettingActivity settings = openSettings();

        click(settings.findViewById(R.id.lout_includeVideo));
        click(settings.findViewById(R.id.lout_Camera));
        click(settings.findViewById(R.id.lout_brightness));
        // After one tap each, video inclusion reads 0 and the other two flags read 1. Each click
        // therefore flips its stored flag from its starting value.
        assertEquals(0, IntSettingsStore.getVideoIncluded(app, "param_valid_video_included"));
        assertEquals(1, IntSettingsStore.getCameraFirst(app, "param_valid_camera_first"));
        assertEquals(1, IntSettingsStore.getBrightness(app, "param_valid_brightness"));

        SettingActivity reopened = openSettings();
        // The reopened screen must rebuild each checkbox image from storage;
        // shadowOf(...).getCreatedFromResId() gives the drawable resource each background was
        // loaded from.
        assertEquals(R.drawable.iv_unchecked, shadowOf(reopened.findViewById(R.id.ivIncludeVideos).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.iv_checked, shadowOf(reopened.findViewById(R.id.ivCameraPosition).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.iv_checked, shadowOf(reopened.findViewById(R.id.ivBrightness).getBackground()).getCreatedFromResId());
    }

    @Test
    public void videosAreLeftOutOfTheAlbumsWhenNotIncluded() throws Exception {
        photo("DCIM/Camera/a.jpg", 40, 30, Color.RED, 1_000_000_000_000L);
        // An empty .mp4 file in its own folder is enough to test this: with inclusion set to 0,
        // that folder must not appear as an album.
        java.io.File video = new java.io.File(storage, "Movies/Clips/clip.mp4");
        video.getParentFile().mkdirs();
        video.createNewFile();
        IntSettingsStore.setVideoIncluded(app, "param_valid_video_included", 0);

        MainActivity main = launch();

        assertEquals(Arrays.asList("Camera"), texts(main.getWindow().getDecorView(), R.id.tvAlbum));
    }

    @Test
    public void rateOpensTheStoreAndBackReturnsOk() {
        SettingActivity settings = openSettings();

        click(settings.findViewById(R.id.lout_checkUpdate));
        Intent store = nextStarted(settings);
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Back finishes the screen with RESULT_OK, which the caller receives as the result code.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertFalse(settings.getSupportActionBar() == null);
    }
}
