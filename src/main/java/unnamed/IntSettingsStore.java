/*
 * Reads and writes integer settings in one preferences file, with the key supplied by each caller,
 * so a method's name does not limit which setting it touches. Every call logs under the tag
 * "Utils", and each save commits synchronously before returning.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * All methods use the private "ApplockPreferences" file, and the save methods are identical.
 * Defaults for a missing key are: slideshow interval 3, column count 2, video included 1, camera
 * first 0, sort order 3, brightness 0. Because the file is shared, any loader reads a key saved
 * through any saver.
 */
public class IntSettingsStore {
	public static void setSlideshowInterval(Context context, String key, int amount) {
		// For a key "interval" and amount 5, this logs "Saving:interval:5".
		Log.d("Utils", "Saving:" + key + ":" + amount);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, amount);
		// commit() blocks until the write reaches disk; its boolean result is not checked.
		editor.commit();
	}

	public static int getSlideshowInterval(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", Context.MODE_PRIVATE);
		// getInt throws ClassCastException if the key was stored with another type, such as a
		// string.
		return settings.getInt(key, 3);
	}

	/**
	 * Pairs with setColumnCount only when both receive the same key.
	 */
	public static int getColumnCount(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", Context.MODE_PRIVATE);
		return settings.getInt(key, 2);
	}

	public static void setColumnCount(Context context, String key, int amount) {
		Log.d("Utils", "Saving:" + key + ":" + amount);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, amount);
		editor.commit();
	}

	/**
	 * The setting is held as an int, not a boolean, so any integer can be saved and read back.
	 */
	public static int getVideoIncluded(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", Context.MODE_PRIVATE);
		return settings.getInt(key, 1);
	}

	public static void setVideoIncluded(Context context, String key, int amount) {
		Log.d("Utils", "Saving:" + key + ":" + amount);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, amount);
		editor.commit();
	}

	public static int getCameraFirst(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	/**
	 * Saves whatever int it is given; no range is checked here.
	 */
	public static void setCameraFirst(Context context, String key, int amount) {
		Log.d("Utils", "Saving:" + key + ":" + amount);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, amount);
		editor.commit();
	}

	/**
	 * Only a reader is defined for this setting; a value for its key can be written through any of
	 * the save methods.
	 */
	public static int getSortOrder(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", Context.MODE_PRIVATE);
		return settings.getInt(key, 3);
	}

	/**
	 * Stores the level as an int, taken as given, including negatives.
	 */
	public static void setBrightness(Context context, String key, int amount) {
		Log.d("Utils", "Saving:" + key + ":" + amount);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, amount);
		editor.commit();
	}

	public static int getBrightness(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", Context.MODE_PRIVATE);
		// Returns 0 both for an absent key and for a stored 0, so callers cannot tell the two
		// apart.
		return settings.getInt(key, 0);
	}

}
