/*
 * Stand-in for the device's media store (the content provider of authority "media"), which
 * Robolectric does not have: it indexes image and video files the way the media scanner does and
 * answers the app's queries, inserts and deletes from SQLite tables. Deleting a row deletes its
 * file, as on a device.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".mkv", ".webm"};
    /**
     * The tables hold only these columns, plus duration and resolution for video. The device's
     * media store has many more, so a query here that names another column, such as mime_type or
     * _size, fails with an SQLite error.
     */
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT, "
            + "datetaken INTEGER, date_modified INTEGER, bucket_display_name TEXT, bucket_id TEXT, orientation INTEGER";
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final int VIDEO = 3;
    private static final int VIDEO_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGE_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A helper with no database name keeps the index in memory, so it lasts only as long as
        // this provider. The device's media store keeps its index on disk.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
                db.execSQL("CREATE TABLE video (" + COLUMNS + ", duration INTEGER, resolution TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Indexes every image and video under root, skipping hidden folders as the scanner does. */
    public static void scan(ContentResolver resolver, File root) {
        File[] files = root.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(resolver, file);
            } else if (hasType(file, IMAGE_TYPES) || hasType(file, VIDEO_TYPES)) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getPath());
                resolver.insert(hasType(file, IMAGE_TYPES) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    private static boolean hasType(File file, String[] types) {
        String name = file.getName().toLowerCase(Locale.US);
        for (String type : types) {
            if (name.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case IMAGES:
            case IMAGE_ID:
                return "images";
            case VIDEO:
            case VIDEO_ID:
                return "video";
            default:
                throw new IllegalArgumentException("Unknown media URI " + uri);
        }
    }

    /** Narrows the selection to the row of an id URI. */
    private static String select(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match != IMAGE_ID && match != VIDEO_ID) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, select(uri, selection), selectionArgs,
                null, null, sortOrder);
    }

    /** Fills what the scanner reads from the file itself: title, folder, dates and orientation. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        File folder = file.getParentFile();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        putDefault(values, "title", dot > 0 ? name.substring(0, dot) : name);
        putDefault(values, "bucket_display_name", folder.getName());
        putDefault(values, "bucket_id", String.valueOf(folder.getPath().toLowerCase(Locale.US).hashCode()));
        putDefault(values, "datetaken", file.lastModified());
        putDefault(values, "date_modified", file.lastModified() / 1000);
        putDefault(values, "orientation", orientation(file));
        long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return ContentUris.withAppendedId(uri, id);
    }

    private static void putDefault(ContentValues values, String key, Object value) {
        if (!values.containsKey(key)) {
            values.put(key, String.valueOf(value));
        }
    }

    private static int orientation(File file) {
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Deletes the rows and, as the device's media store does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor rows = query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return helper.getWritableDatabase().delete(table(uri), select(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, select(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives a null MIME type here, unlike the device's media store, which returns a
        // type for its image and video URIs.
        return null;
    }
}
