package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * All methods use the private "ApplockPreferences" file, and the save methods are identical.
 * Defaults for a missing key are: load1 3, load2 2, load3 1, load4 0, load5 3, load6 0. Because
 * the file is shared, any loader reads a key saved through any saver.
 */
public class IntSettingsStore {
	public static void saveSetting1(Context context, String key, int amount) {
		Log.d("Utils", "Saving:" + key + ":" + amount);
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, amount);
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}

	public static int loadSetting1(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", 0);
		// getInt throws ClassCastException if the key holds a non-int value.
		return settings.getInt(key, 3);
	}

	public static int loadSetting2(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", 0);
		return settings.getInt(key, 2);
	}

	public static void saveSetting2(Context context, String key, int amount) {
		Log.d("Utils", "Saving:" + key + ":" + amount);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, amount);
		editor.commit();
	}

	public static int loadSetting3(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", 0);
		return settings.getInt(key, 1);
	}

	public static void saveSetting3(Context context, String key, int amount) {
		Log.d("Utils", "Saving:" + key + ":" + amount);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, amount);
		editor.commit();
	}

	public static int loadSetting4(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", 0);
		return settings.getInt(key, 0);
	}

	public static void saveSetting4(Context context, String key, int amount) {
		Log.d("Utils", "Saving:" + key + ":" + amount);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, amount);
		editor.commit();
	}

	public static int loadSetting5(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", 0);
		return settings.getInt(key, 3);
	}

	public static void saveSetting5(Context context, String key, int amount) {
		Log.d("Utils", "Saving:" + key + ":" + amount);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, amount);
		editor.commit();
	}

	public static int loadSetting6(Context context, String key) {
		Log.d("Utils", "Get:" + key);
		SharedPreferences settings = context.getSharedPreferences(
				"ApplockPreferences", 0);
		return settings.getInt(key, 0);
	}

}
