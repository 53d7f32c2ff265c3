package appalert.mygallery.photos.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import host.MediaStoreProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's tests: a device with the media store stand-in, storage permission granted,
 * and background tasks run at once on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GalleryTest {
    protected Application app;
    protected File storage;
    /** The main screen that launch() started, to turn it as a rotation does. */
    protected org.robolectric.android.controller.ActivityController<MainActivity> mainScreen;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        // One storage folder for the whole run, as on a device, where the app's hidden folder
        // paths are fixed when their classes load; emptied before each test.
        storage = new File("target/test-storage").getAbsoluteFile();
        // Emptied rather than given a new path, so the path stays the same for every test.
        delete(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTask work runs at once on the thread that starts it, so results are ready when a
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MainActivity keeps its modes and album lists in static fields, which outlive a test.
        // These are the values a fresh launch expects.
        resetStatics();
    }

    /**
     * Depth first, because a folder must be empty before it can be deleted. listFiles() gives null
     * for a plain file or a missing path. Failed deletes are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void resetStatics() {
        MainActivity.listMode = 1;
        MainActivity.editMode = 0;
        MainActivity.viewMode = 0;
        MainActivity.albumNames = new ArrayList<>();
        MainActivity.matchedAlbums = new ArrayList<>();
    }

    /** Writes a JPEG of the given size and colour into storage/relativePath. */
    protected File photo(String relativePath, int width, int height, int color, long modified) throws IOException {
        File file = new File(storage, relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set after the write, which would otherwise leave the time of writing. Tests use this
        // time as the photo's date.
        file.setLastModified(modified);
        return file;
    }

    /**
     * A three-byte file of that name in the hidden folder, as if hidden earlier from another
     * album.
     */
    protected static File hiddenBefore(String name) throws IOException {
        File file = new File(MainActivity.hiddenDir, name);
        file.getParentFile().mkdirs();
        // Three bytes, so a test can tell from the length alone that this file was not
        // overwritten.
        java.nio.file.Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    /** Indexes storage into the media store and runs the launch: SplashActivity into MainActivity. */
    protected MainActivity launch() {
        // The scan must come before the splash, or the launch finds an empty media store.
        MediaStoreProvider.scan(app.getContentResolver(), storage);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The controller is kept so that tests can recreate the screen.
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return mainScreen.get();
    }

    /** Opens the Photos tab and taps its first photo, then opens the viewer that tap asks for. */
    protected static ImageSlidingActivity openViewer(MainActivity main) {
        click(main.findViewById(R.id.photos));
        // Filtering by lay_rel skips the date headers, so index 0 is the first photo.
        click(children(main.findViewById(R.id.grid), R.id.lay_rel).get(0));
        // The tap only records the intent; the viewer is built from it here.
        ImageSlidingActivity viewer = Robolectric.buildActivity(ImageSlidingActivity.class, nextStarted(main)).setup().get();
        idle();
        return viewer;
    }

    /** The children of parent with the given id, in order. */
    protected static List<View> children(ViewGroup parent, int id) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getId() == id) {
                children.add(parent.getChildAt(i));
            }
        }
        return children;
    }

    protected static void idle() {
        // Runs only what is due on the main looper now. Delayed tasks wait until the clock is
        // advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view, then clicks the tab while the background work that the first click started
     * is still to run, and lets that work finish.
     */
    protected static void clickThenLeaveFor(View view, View tab) {
        List<Runnable> started = new ArrayList<>();
        // Started tasks are only queued, so the tab click happens before any of them runs.
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        click(view);
        click(tab);
        // The executor is restored before the queued work runs, so any task that work starts runs
        // at once too.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable work : started) {
            work.run();
        }
        // Delivers the results the finished work posted to the main thread.
        idle();
    }

    /** Clicks the view and lets what it started run. */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** The texts of the views with the given id inside root, in order. */
    protected static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // isShown() leaves out views that are hidden or in a hidden parent, so only what the user
        // sees is listed.
        if (view.getId() == id && view instanceof android.widget.TextView && view.isShown()) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call takes the next started intent from the queue, so a second call returns the
        // next one, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static android.app.Dialog latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the alert dialog shown last. */
    protected static void tapDialogButton(int which) {
        android.app.Dialog dialog = latestDialog();
        // The framework and support AlertDialog share no type that has getButton, so each is cast
        // on its own.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** Taps the album of that name in an album picker. */
    protected static void tapPickerAlbum(android.app.Dialog picker, String name) {
        android.widget.ListView list = picker.findViewById(R.id.listAlbum);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row is built only to read its album name and to pass as the clicked view.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.tvAlbum)).getText().toString())) {
                list.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("No album " + name);
    }

    /** Adds an album of that name through the album picker's add button. */
    protected static void addPickerAlbum(android.app.Dialog picker, String name) {
        click(picker.findViewById(R.id.tvAddAlbum));
        ((android.widget.EditText) latestDialog().findViewById(R.id.etAlbumName)).setText(name);
        click(latestDialog().findViewById(R.id.tvSave));
    }

    /** Taps an item of the list dialog shown last. */
    protected static void tapDialogItem(int position) {
        android.app.Dialog dialog = latestDialog();
        android.widget.ListView list = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        // The position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }
}
