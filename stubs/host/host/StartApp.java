/*
 * The start command: runs the app in Robolectric, the Android host here, the way a phone would.
 * It puts the photos and videos of the folder given as -Dphotos into external storage, indexes
 * them in the media store stand-in, starts the catalog stand-in, opens SplashActivity, grants the
 * storage permission as the user would, follows it into MainActivity, prints what the screen
 * shows and writes target/screenshot.png. The default test run leaves it out.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import appalert.mygallery.photos.gallery.MainActivity;
import appalert.mygallery.photos.gallery.R;
import appalert.mygallery.photos.gallery.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File storage = Environment.getExternalStorageDirectory();
        copyTree(Paths.get(System.getProperty("photos", ".")), storage.toPath());
        MediaStoreProvider.scan(app.getContentResolver(), storage);
        CatalogServer catalog = new CatalogServer("stubs/host/catalog.json");
        catalog.start();
        System.setProperty("catalog.url", catalog.url());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            shadowOf(app).grantPermissions(asked);
            splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            settle();
            show(main);
            screenshot(main.getWindow().getDecorView(), new File("target/screenshot.png"));
        } finally {
            catalog.stop();
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }

    /** Runs the main thread until the loads it started have finished. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void show(MainActivity main) {
        System.out.println("Screen: " + text(main, R.id.title));
        System.out.println("Tabs: " + text(main, R.id.txt1) + " | " + text(main, R.id.txt2) + " | "
                + text(main, R.id.txt3) + " | " + text(main, R.id.txt4));
        RecyclerView albums = main.findViewById(R.id.listAlbum);
        for (int i = 0; i < albums.getChildCount(); i++) {
            View row = albums.getChildAt(i);
            System.out.println("Album: " + ((TextView) row.findViewById(R.id.tvAlbum)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvAlbumCount)).getText());
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void screenshot(View root, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
