/*
 * Saves and loads four JSON strings in the app's default SharedPreferences, each under its own
 * fixed key: folder paths, hidden photos, images and videos. Each getter returns an empty string
 * when its key was never written, which AlbumCoverFinder reads as an empty list. Each setter
 * replaces the whole stored string.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AlbumJsonStore {

    /**
     * Stores the given folder path list JSON in the default shared preferences
     *
     * @param mContext - Context of the application
     * @param listJson - path list in json
     */
    public static void setPathList(Context mContext, String listJson) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // commit() writes synchronously, so the caller blocks until the value is on disk; its
        // boolean success result is not checked.
        sharedPreferences.edit().putString("pref_pathlist", listJson)
                .commit();
    }

    /**
     * Retrieves the folder path list JSON from the default shared preferences
     *
     * @param mContext - Context of the application
     * @return path list json, or an empty string
     */

    public static String getPathList(Context mContext) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sharedPreferences.getString("pref_pathlist", "");
    }

    /**
     * Uses its own key, so it never overwrites the path, image or video lists.
     */
    public static void setHidePhoto(Context mContext, String listJson) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sharedPreferences.edit().putString("pref_hidephoto", listJson)
                .commit();
    }

    public static String getHidePhoto(Context mContext) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sharedPreferences.getString("pref_hidephoto", "");
    }

    /**
     * AlbumCoverFinder decodes this string as a list of PhotoData, so it must be JSON of that
     * shape or empty.
     */
    public static void setImageList(Context mContext, String listJson) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sharedPreferences.edit().putString("pref_imagelist", listJson)
                .commit();
    }

    public static String getImageList(Context mContext) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sharedPreferences.getString("pref_imagelist", "");
    }

    /**
     * Read back through getVideoList and decoded like the image list; albums first found here are
     * typed "1".
     */
    public static void setVideoList(Context mContext, String listJson) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        sharedPreferences.edit().putString("pref_videolist", listJson)
                .commit();
    }

    public static String getVideoList(Context mContext) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sharedPreferences.getString("pref_videolist", "");
    }
}
