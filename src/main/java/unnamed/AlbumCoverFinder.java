/*
 * Assembles a date-sorted list of AlbumData from three JSON lists held in AlbumJsonStore. Stored
 * images become albums of type "0", stored videos become albums of type "1", and each stored
 * folder path contributes its empty subfolders. Gson decodes the lists through the two TypeToken
 * subclasses, and each new image or video album gets its item count from a MediaStore query by
 * bucket id. getExternalStorageDirs stands apart: it parses the output of the mount command to
 * find writable external volumes.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Builds the album list from the stored image, video and folder lists, counting items through MediaStore.
 */
public class AlbumCoverFinder {

    /**
     * Holds no state; each method works only from its arguments, the stored preferences, the file
     * system and MediaStore.
     */
    public AlbumCoverFinder() {

    }

    /**
     * Keeps a line only if it has no "asec" in any case and it matches reg. From such a line,
     * every space-separated token that starts with "/" and has no "vold" is collected. For the
     * line "/dev/block/vold/x /storage/ext vfat rw 0 0", the first token is dropped for containing
     * vold and "/storage/ext" is returned. The set drops duplicate paths.
     */
    public static HashSet<String> getExternalStorageDirs() {

        HashSet<String> out = new HashSet<String>();
        // Case-insensitive; the line needs "vold", then one of the listed filesystem names, then
        // "rw", in that order anywhere on the line.
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String s = "";
        try {
            Process process = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true).start();
            process.waitFor();
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                s = s + new String(buffer, 0, read);
            }
            is.close();
        } catch (Exception e) {
            // If starting or reading the process fails, parsing goes on with whatever was read. An
            // empty string splits into one blank line that matches nothing, giving an empty set.
            e.printStackTrace();
        }


        // parse output
        final String[] lines = s.split("\n");
        for (String line : lines) {
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold"))
                                out.add(part);
                    }
                }
            }
        }


        return out;
    }

    /**
     * Image and video entries pass through List.contains, which relies on AlbumData.equals, so a
     * later entry equal to an earlier one is skipped and the first one's name, path, date and
     * rotation stand. An empty stored string means an empty list. Folder entries are added without
     * that check and get no type or count.
     */
    public ArrayList<AlbumData> getFolders(Context context) {
        AlbumData albumData = null;
        ArrayList<AlbumData> albumList = new ArrayList<AlbumData>();
        // ItemListType carries the full List<PhotoData> type, which Gson needs to build PhotoData
        // elements rather than generic maps.
        Type itemListType = new ItemListType().getType();

        Gson gson = new Gson();

        ArrayList<PhotoData> imagePaths = null;
        if (AlbumJsonStore.getImageList(context).equals("")) {
            imagePaths = new ArrayList<>();
        } else {
            imagePaths = gson.fromJson(AlbumJsonStore.getImageList(context), itemListType);
        }
        if (imagePaths.size() > 0) {
            for (int i = 0; i < imagePaths.size(); i++) {
                AlbumData albumData1 = new AlbumData();
                albumData1.setAlbumId(imagePaths.get(i).getAlbumId());
                albumData1.setAlbumName(imagePaths.get(i).getAlbumName());
                albumData1.setAlbumPath(imagePaths.get(i).getImagePath());
                albumData1.setAddedDate(imagePaths.get(i).getCreatedDate());
                albumData1.setRotate(imagePaths.get(i).getRotate());
                if (!albumList.contains(albumData1)) {
                    // Counted only for albums being added, so MediaStore is queried once per added
                    // album, not once per item.
                    albumData1.setPhotoCount(getImageCount(albumData1.getAlbumId(), context));
                    albumData1.setAlbumType("0");
                    albumList.add(albumData1);
                }
            }
        }
        ArrayList<PhotoData> videoPaths = null;
        if (AlbumJsonStore.getVideoList(context).equals("")) {
            videoPaths = new ArrayList<>();
        } else {
            videoPaths = gson.fromJson(AlbumJsonStore.getVideoList(context), itemListType);
        }
        if (videoPaths.size() > 0) {
            for (int i = 0; i < videoPaths.size(); i++) {
                AlbumData albumData1 = new AlbumData();
                albumData1.setAlbumId(videoPaths.get(i).getAlbumId());
                albumData1.setAlbumName(videoPaths.get(i).getAlbumName());
                albumData1.setAlbumPath(videoPaths.get(i).getImagePath());
                albumData1.setAddedDate(videoPaths.get(i).getCreatedDate());
                albumData1.setRotate(videoPaths.get(i).getRotate());
                if (!albumList.contains(albumData1)) {
                    // An album already in the list from the image pass is skipped here, so it
                    // keeps its image count and type "0".
                    albumData1.setPhotoCount(getVideoCount(albumData1.getAlbumId(), context));
                    albumData1.setAlbumType("1");
                    albumList.add(albumData1);
                }
            }
        }
        Type folderArray = new StringListType().getType();
        ArrayList<String> filesPaths = null;
        if (AlbumJsonStore.getPathList(context).equals("")) {
            filesPaths = new ArrayList<>();
        } else {
            filesPaths = new Gson().fromJson(AlbumJsonStore.getPathList(context), folderArray);
        }
        if (filesPaths.size() > 0) {
            for (int i = 0; i < filesPaths.size(); i++) {
                String exStoragePath = filesPaths.get(i);
                Log.e("Filespath", "" + exStoragePath);
                File f = new File(exStoragePath);
                // Paths that no longer exist are skipped; listFiles returns null for a path that
                // is not a readable directory, which the null check covers.
                if (f.exists()) {
                    // Get the folders
                    File[] dirs = f.listFiles();
                    if (dirs != null && dirs.length != 0) {
                        for (int j = 0; j < dirs.length; j++) {
                            // Plain files are left out, and so are subfolders whose own listFiles
                            // returns null, such as unreadable ones.
                            Log.e("Files", "" + dirs[j].getPath());
                            // only empty folders are added here
                            if (dirs[j].isDirectory() && dirs[j].listFiles() != null && dirs[j].listFiles().length == 0) {
                                albumData = new AlbumData();
                                albumData.setAlbumId("");
                                albumData.setAlbumName(dirs[j].getName());
                                albumData.setAlbumPath(dirs[j].getPath());
                                // The date is the folder's last-modified time in milliseconds
                                // since the epoch, written as a decimal string for the string sort
                                // below.
                                albumData.setAddedDate(String.valueOf(dirs[j].lastModified()));
                                albumData.setRotate(0);
                                Log.e("absolute path", "" + dirs[j].lastModified());
                                albumList.add(albumData);
                            }
                        }
                    }
                }
            }
        }

        Collections.sort(albumList, new DateComparator());
        return albumList;
    }

    /**
     * Counts the rows MediaStore returns for images in the given bucket; the sort clause does not
     * change the count. A null cursor or any thrown exception leaves the result at 0.
     */
    public int getImageCount(String albumId, Context context) {
        int imageCount = 0;
        Cursor imageCursor = null;
        try {
            Uri image = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String where = MediaStore.Images.Media.BUCKET_ID + " = ?";
            imageCursor = context.getContentResolver().query(image, null, where, new String[]{albumId}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (imageCursor.getCount() > 0) {
                imageCount = imageCursor.getCount();
            }
            imageCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageCount;
    }

    public int getVideoCount(String albumId, Context context) {
        int videoCount = 0;
        Cursor videocursor = null;
        try {
            Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String where = MediaStore.Video.Media.BUCKET_ID + " = ?";
            videocursor = context.getContentResolver().query(video, null, where, new String[]{albumId}, MediaStore.Video.Media.DATE_TAKEN + " DESC");
            if (videocursor.getCount() > 0) {
                videoCount = videocursor.getCount();
            }
            videocursor.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return videoCount;
    }

    /**
     * These subclasses keep the generic list type at runtime for Gson; as inner classes they can
     * only be created through an AlbumCoverFinder instance.
     */
    class ItemListType extends TypeToken<List<PhotoData>> {
    }

    class StringListType extends TypeToken<List<String>> {

    }

    /**
     * Raw Comparator, so each argument is cast to AlbumData and any other type throws
     * ClassCastException.
     */
    class DateComparator implements Comparator {

        @Override
        public int compare(Object firstDate, Object secondDate) {
            return compareDates((AlbumData) firstDate, (AlbumData) secondDate);
        }

        /**
         * Orders albums newest first by comparing their added-date strings.
         *
         * @param firstDate  The first album
         * @param secondDate The second album
         * @return zero, if the date strings are equal;
         * a negative number if the first album sorts before the second (its date string is greater);
         * a positive number otherwise
         */
        public int compareDates(AlbumData firstDate, AlbumData secondDate) {
            // Swapping the arguments of String.compareTo reverses natural order, giving descending
            // lexicographic order; for example, "b" sorts before "a".
            return (secondDate.getAddedDate().compareTo(firstDate.getAddedDate()));
        }
    }
}
