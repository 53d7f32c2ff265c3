/*
 * On startup, stores the application context, a main-thread Handler, the screen size and the
 * display density in static fields. It also sets up the global Universal Image Loader instance.
 * The static fields hold their defaults until onCreate runs.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import appalert.mygallery.photos.gallery.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class GalleryApplication extends Application {

	public static Context appContext = null;
	public static volatile Handler mainHandler = null;
	public static Point screenSize = new Point();
	public static float density = 1;

	/**
	 * Rounds up: at density 1.5, 3 dp gives 4.5 and returns 5.
	 */
	public static int dpToPx(float dp) {
		return (int) Math.ceil(density * dp);
	}

	/**
	 * Any exception, such as appContext still being null, is swallowed and leaves screenSize as it
	 * was.
	 */
	public static void updateScreenSize() {
		try {
			WindowManager wm =  (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
			if (wm!=null) {
				Display d = wm.getDefaultDisplay();
				if (d!=null) {
					// Display.getSize exists from API 13, so older releases use getWidth and
					// getHeight.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
						screenSize.set(d.getWidth(), d.getHeight());
					} else{
						d.getSize(screenSize);
					}
				}
			}
		} catch(Exception e){}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = getApplicationContext();
		// Runnables posted to this Handler from any thread run on the UI thread.
		mainHandler = new Handler(appContext.getMainLooper());

		// Needs appContext, which is set just above.
		updateScreenSize();
		density = appContext.getResources().getDisplayMetrics().density;

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.iv_photo_back).showImageOnFail(R.drawable.iv_photo_back).showImageForEmptyUri(0).build();

		// Images kept in the memory cache are capped at 480 by 800 pixels, and up to five threads
		// load images.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).memoryCacheExtraOptions(480, 800).threadPoolSize(5).build();

		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
