/*
 * Lists the files in a hidden folder as a grid, lets the user pick some, and moves the picked ones
 * back into shared storage. onCreateView calls loadPhotos, whose LoadFilesTask scans hiddenDir in
 * the background and then builds a PhotoAdapter over photoList and selectedItems. The adapter's
 * click listeners change that same SparseBooleanArray, and unhideSelected reads it back.
 * UnhideTask moves each file back to the folder named in its stored record, inserts a MediaStore
 * row and updates the stored JSON lists through saveImageInfo or saveVideoInfo. When it finishes
 * it requests a media scan and calls loadPhotos again.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import appalert.mygallery.photos.gallery.MainActivity;
import appalert.mygallery.photos.gallery.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class HiddenPhotosFragment extends Fragment {

    /**
     * Both directory names start with a dot. LoadFilesTask lists only the direct children of this
     * path, so files in deeper folders never appear in the grid.
     */
    public static final String hiddenDir = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    /**
     * Maps a grid position to whether it is checked. The same instance is passed to each new
     * PhotoAdapter as checkedStates, so the adapter's clicks write into this object until
     * toggleSelectAll or onFilesLoaded replace it.
     */
    SparseBooleanArray selectedItems;
    /**
     * Held so onDestroy can cancel the scan. Each loadPhotos call overwrites it with a new task.
     */
    public LoadFilesTask loadTask;
    GridView gridView;
    /**
     * Replaced by scanPhotoDir on the background thread. Every PhotoAdapter keeps this exact list,
     * not a copy.
     */
    ArrayList<PhotoData> photoList;
    ImageLoader imageLoader;
    private PhotoAdapter adapter;
    ProgressBar progressBar;
    /**
     * Taps toggle a cell only while this is true. A long press or "Select All" sets it; "UnSelect
     * All" or unchecking the last checked cell clears it.
     */
    public boolean selectionMode = false;
    /**
     * Maps a video path to its thumbnail. getView reads it on the UI thread while ThumbnailTask
     * writes it from a background thread, which is why the map is synchronized. A null value means
     * no bitmap is stored yet, either because a task is still running or because extraction
     * failed.
     */
    Map<String, Bitmap> thumbnailCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    /**
     * Only toggleSelectAll sets this to true. Any tap on a cell in selection mode sets it back to
     * false.
     */
    boolean allSelected = false;
    /**
     * Created in UnhideTask.onPreExecute. showProgress and onUnhideFinished use it afterwards.
     */
    ProgressDialog progressDialog = null;
    Gson gson = new Gson();
    View rootView;
    /**
     * Lets Gson read the stored image and video lists as List<PhotoData> in saveImageInfo and
     * saveVideoInfo.
     */
    Type listType = new PhotoListType().getType();
    // Taken at create, so an unhide that outlives the screen still reaches the stores.
    Context appContext;


    /**
     * Decides by file name alone, never by content. For example, "a.jpg" maps to "image/jpeg",
     * which starts with "image", so the result is true. An unknown extension gives null, so the
     * result is false and scanPhotoDir files that entry as type "1".
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.indexOf("image") == 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before loadPhotos, which looks up the grid and the progress bar inside
        // rootView.
        rootView = inflater.inflate(R.layout.activity_unhidephoto, container, false);
        appContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        // invalidateOptionsMenu only exists from Honeycomb on. On older versions the menu is
        // rebuilt when it is next opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().invalidateOptionsMenu();
        }

        // Starts the scan asynchronously, so the grid stays empty until onFilesLoaded installs an
        // adapter.
        loadPhotos();

        Log.e("newactvitiy", "newactivityl" + new Random().nextInt(5));
        return rootView;
    }

    /**
     * Looks up the views again on every call, so onUnhideFinished can call it for a reload. A task
     * that is still running from an earlier call is not cancelled; only the field is replaced.
     */
    public void loadPhotos() {
        gridView = (GridView) rootView.findViewById(R.id.gridUnhidePhoto);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        loadTask = new LoadFilesTask();
        loadTask.execute();
    }

    /**
     * getSelectedPhotos returns new PhotoData objects, so UnhideTask works on a snapshot that
     * later reloads of photoList do not change. With nothing checked, the label is reset and a
     * toast is shown instead.
     */
    public void unhideSelected() {
        ArrayList<PhotoData> photos = adapter.getSelectedPhotos();
        try {
            if (photos.size() > 0) {
                new UnhideTask(photos).execute();

            } else {
                MainActivity.selectView.setText("Select All");
                Toast.makeText(getActivity(), "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
            }

        }catch (Exception ex){

        }

    }

    /**
     * Switches between two states. "Select all" builds a true entry for every position; for 3
     * photos that is {0:true, 1:true, 2:true}. "Unselect all" installs an empty array. In both
     * cases a new adapter is bound, so every cell is redrawn with the new states.
     */
    public void toggleSelectAll() {
        if (allSelected) {
            MainActivity.selectView.setText("Select All");
            allSelected = false;
            selectionMode = false;
            selectedItems = new SparseBooleanArray();
            // A new adapter is needed because the old one still holds the previous
            // SparseBooleanArray as its checkedStates.
            setupAdapter();

        } else {
            MainActivity.selectView.setText("UnSelect All");
            allSelected = true;
            selectionMode = true;
            // Called on the current adapter before setupAdapter replaces it. Its photos list is
            // photoList, so the positions match.
            selectedItems = adapter.selectAllStates();
            setupAdapter();
        }
    }

    /**
     * Binds the current photoList and selectedItems to a fresh adapter. getView draws every check
     * mark from that array.
     */
    public void setupAdapter() {
        adapter = new PhotoAdapter(getActivity(), R.layout.list_item_photo, photoList, selectedItems);
        gridView.setAdapter(adapter);
    }
    /**
     * Sets up the ImageLoader singleton. Images show a placeholder drawable while loading, on
     * failure and for an empty URI; they are cached in memory and on disk, decoded as RGB_565 and
     * drawn with rounded corners of radius 300. The loader uses 10 threads in FIFO order.
     */
    private void initImageLoader() {
        try {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.iv_photo_back)
                    .cacheInMemory(true)
                    .showImageOnFail(R.drawable.iv_photo_back)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageForEmptyUri(R.drawable.iv_photo_back)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer(300))
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                    .defaultDisplayImageOptions(defaultOptions)
                    .threadPoolSize(10)
                    .memoryCache(new LruMemoryCache(19 * 1024))
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .imageDownloader(new BaseImageDownloader(getActivity()))
                    .build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        imageLoader = ImageLoader.getInstance();

    }
    /**
     * Subclassing TypeToken keeps the element type PhotoData available at runtime, so Gson can
     * build PhotoData objects rather than maps.
     */
    class PhotoListType extends TypeToken<List<PhotoData>> {

    }

    /**
     * Grid adapter over the fragment's photoList. Its checkedStates is the fragment's
     * selectedItems, which getView reads and ItemClickListener writes.
     */
    public class PhotoAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<PhotoData> photos;
        private ImageLoader imageLoader = ImageLoader.getInstance();
        SparseBooleanArray checkedStates;

        public PhotoAdapter(Context context, int resource, ArrayList<PhotoData> photos, SparseBooleanArray checkedStates) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.checkedStates = checkedStates;
            this.photos = new ArrayList<PhotoData>();
            // The caller's list itself is kept, so the adapter sees the same objects as photoList.
            this.photos = photos;
            // Runs again every time an adapter is built, including each setupAdapter and
            // onFilesLoaded call.
            initImageLoader();
        }

        /**
         * Only builds the array; the caller installs it through selectedItems and setupAdapter.
         */
        public SparseBooleanArray selectAllStates() {
            SparseBooleanArray checkedStates = new SparseBooleanArray();
            for (int index = 0; index < photos.size(); ++index) {
                checkedStates.put(index, true);
            }

            return checkedStates;
        }

        /**
         * Returns the checked items in position order as new PhotoData objects that carry only the
         * album type and image path. SparseBooleanArray.get returns false for a key that was never
         * stored, so a position nobody tapped counts as unchecked.
         */
        public ArrayList<PhotoData> getSelectedPhotos() {
            ArrayList<PhotoData> photosList = new ArrayList<PhotoData>();
            for (int index = 0; index < photos.size(); ++index) {
                if (checkedStates.get(index)) {
                    PhotoData photo=new PhotoData();

                    photo.setAlbumType(photos.get(index).getAlbumType());
                    photo.setImagePath(photos.get(index).getImagePath());
                    photosList.add(photo);
                }
            }

            return photosList;
        }

        /**
         * Counts the positions whose state is true. For example, states {0:true, 2:false} over 3
         * photos give 1.
         */
        public Integer countSelected() {
            Integer count = 0;
            for (int index = 0; index < photos.size(); ++index) {
                if (checkedStates.get(index)) {
                    count++;
                }
            }
            return count;
        }


        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the list has no other stable key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            PhotoViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_photo, null);
                holder = new PhotoViewHolder();
                holder.photoView = (ImageView) convertView.findViewById(R.id.ivPhoto);
                holder.checkBox = (ImageButton) convertView.findViewById(R.id.rememberMeCheckBox);
                holder.overlayView = (ImageView) convertView.findViewById(R.id.picture);
                holder.videoPlayView = (ImageView) convertView.findViewById(R.id.ivVideoPlay);
                convertView.setTag(holder);
            } else {
                holder = (PhotoViewHolder) convertView.getTag();
            }

            try {
                // Both branches are needed: a recycled cell may have been checked for another
                // position.
                if (checkedStates.get(position)) {
                    holder.checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
                    holder.overlayView.setBackgroundColor(Color.parseColor("#55000000"));
                } else {
                    holder.checkBox.setBackgroundResource(0);
                    holder.overlayView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                }
                String photo = photos.get(position).getImagePath();
                // A video thumbnail decoded for an earlier file of this cell is not shown.
                holder.photoView.setTag(R.id.ivPhoto, photo);
                if (photo != null && !photo.equals("")) {
                    // "0" is the value scanPhotoDir gives to image files; any other value takes
                    // the video branch.
                    if(photos.get(position).getAlbumType().equals("0")) {
                        holder.videoPlayView.setVisibility(View.GONE);
                        // When the stored value under this key is 0, the image loads unchanged;
                        // otherwise Glide applies a BrightnessTransformation with 0.1f.
                        if (IntSettingsStore.getBrightness(getContext(), "param_valid_brightness") == 0) {
                            Glide.with(context).load("file://" + photo).into(holder.photoView);
                        } else {
                            Glide.with(context).load("file://" + photo).bitmapTransform(new Transformation[]{new BrightnessTransformation(context, 0.1f)}).into(holder.photoView);
                        }
                    }else{
                        // videos get a thumbnail generated in the background and cached by path
                        if (thumbnailCache.containsKey(photo)) {
                            holder.photoView.setImageBitmap(thumbnailCache.get(photo));

                        } else {
                            // The null entry marks the path as in progress, so later binds of the
                            // same path take the cache branch instead of starting another task.
                            // Until the task stores a bitmap, those binds set a null image.
                            thumbnailCache.put(photo, null);
                            (new ThumbnailTask(holder.photoView)).execute(photo);
                        }
                        // Shown for videos only; images hide it above, which matters for recycled
                        // cells.
                        holder.videoPlayView.setVisibility(View.VISIBLE);
                    }
                }

                // New listeners on every bind capture the position the cell shows now.
                convertView.setOnClickListener(new ItemClickListener(position));
                convertView.setOnLongClickListener(new ItemLongClickListener());

            }catch (Exception ex){
                ex.printStackTrace();
            }

            return convertView;
        }

        /**
         * A long press turns on selection mode and then runs the cell's click listener. The
         * long-pressed item therefore becomes the first one checked.
         */
        class ItemLongClickListener implements View.OnLongClickListener {

            @Override
            public boolean onLongClick(View v) {
                selectionMode = true;
                v.performClick();

                return false;
            }
        }

        /**
         * Acts only in selection mode. It flips one position's state and repaints just the tapped
         * cell through its child views instead of rebuilding the adapter.
         */
        class ItemClickListener implements View.OnClickListener {


            final int position;

            ItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    // Returns false for a position that was never stored.
                    boolean checked = checkedStates.get(position);
                    ImageButton checkBox = (ImageButton) v.findViewById(R.id.rememberMeCheckBox);
                    ImageView overlayView = (ImageView) v.findViewById(R.id.picture);
                    if (checked) {
                        checkBox.setBackgroundResource(0);
                        overlayView.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                    }

                    if (!checked) {
                        checkBox.setBackgroundResource(R.drawable.iv_photo_checked);
                        overlayView.setBackgroundColor(Color.parseColor("#55000000"));
                    }

                    checkedStates.put(position, !checked);
                    // For example, with one cell checked, tapping it stores false and the count
                    // drops to 0. Selection mode then ends, so the next plain tap does nothing
                    // until another long press.
                    if (countSelected() == 0) {
                        selectionMode = false;
                    }

                    // Any single tap means the set may no longer be "all", so the label goes back
                    // to "Select All".
                    allSelected = false;
                    MainActivity.selectView.setText("Select All");
                }
            }
        }

    }

    /**
     * Started by getView for each video path not yet in the cache. The background step extracts
     * and caches the thumbnail; the UI step shows it only on the ImageView it was given.
     */
    class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;
        String path;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadThumbnail(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showThumbnail(result);
        }

        /**
         * Runs on the background thread. Stores the result even when it is null, so a path whose
         * extraction failed stays mapped to null and is not retried while the entry exists.
         */
        protected Bitmap loadThumbnail(String... params) {
            path = params[0];
            Bitmap bitmap = getVideoThumbnail(params[0]);
            thumbnailCache.put(path, bitmap);
            return bitmap;
        }

        protected void showThumbnail(Bitmap result) {
            if (isCancelled()) {
                result = null;
            }
            // A cancelled task, a failed extraction or a view rebound to another file leaves the
            // current image untouched.
            if (this.imageView != null && result != null && path.equals(imageView.getTag(R.id.ivPhoto))) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Takes a MICRO_KIND frame from the video and crops and scales it to 80x80;
     * OPTIONS_RECYCLE_INPUT recycles the frame bitmap. If no frame can be decoded, the bitmap is
     * null, the compress call throws, the exception is printed and null is returned.
     */
    public Bitmap getVideoThumbnail(String path) {

        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND), 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayBitmapStream);

        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return bitmap;
    }

    /**
     * Keeps a cell's child views as the cell's tag, so getView can skip findViewById on recycled
     * cells.
     */
    public class PhotoViewHolder {
        ImageView photoView;
        ImageButton checkBox;
        ImageView overlayView;
        ImageView videoPlayView;
    }

    /**
     * The progress bar is shown on the UI thread, hiddenDir is scanned on a background thread, and
     * a new adapter is bound back on the UI thread.
     */
    public class LoadFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return scanPhotoDir(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onFilesLoaded(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        protected Void scanPhotoDir(Void... voids) {
            // photoList is replaced before the scan. The adapter in use keeps the old list until
            // onFilesLoaded binds a new one.
            photoList = new ArrayList<PhotoData>();
            class PhotoListTypeToken extends TypeToken<List<HiddenPhotoData>> {}
            new PhotoListTypeToken().getType();
            File photosDir = new File(hiddenDir);
            // listFiles returns null when the directory does not exist or cannot be read. The list
            // then stays empty and the grid shows nothing. The order of entries is not guaranteed,
            // and the grid follows it.
            File[] files = photosDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    PhotoData photo = new PhotoData();
                    photo.setImagePath(file.getPath());
                    Log.d("333", file.getPath());
                    // Type "0" is given by file name alone; every other file, a video or not, gets
                    // type "1".
                    if (isImageFile(file.getPath())) {
                        photo.setAlbumType("0");

                    } else {
                        Log.e("album type", "1");
                        photo.setAlbumType("1");
                    }
                    photoList.add(photo);
                }
            }
            return null;
        }

        protected void onFilesLoaded(Void aVoid) {
            super.onPostExecute(aVoid);

            progressBar.setVisibility(View.GONE);
            // Positions from the old list may not match the new one, so the selection starts
            // empty.
            selectedItems = new SparseBooleanArray();
            adapter = new PhotoAdapter(getContext(), R.layout.list_item_photo, photoList, selectedItems);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Does the file moves off the UI thread and reports progress as "restored/total". The
     * background work goes through appContext rather than the fragment's activity.
     */
    public class UnhideTask extends AsyncTask<Void, String, Void> {
        ArrayList<PhotoData> photos;
        Gson gson = new Gson();
        Type listType = new UnhideListType().getType();
        /**
         * Holds the hidden-file records parsed for the current file, minus the one being restored.
         */
        ArrayList<HiddenPhotoData> pendingPhotos;

        @Override
        protected Void doInBackground(Void... voids) {
            return unhidePhotos(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onUnhideFinished(aVoid);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            showProgress(values);
        }

        class UnhideListType extends TypeToken<List<HiddenPhotoData>> {
        }

        public UnhideTask(ArrayList<PhotoData> photos) {
            this.photos = photos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Unhide Photos... ");
                progressDialog.show();
            }catch (Exception ex){

            }
        }

        protected Void unhidePhotos(Void... params) {
            // The total is fixed at the start. restoredCount grows only when a move or copy
            // succeeds. For example, with 3 selected files where the second copy fails, the
            // messages read 1/3 and then 2/3.
            int photosCount = photos.size();
            String newPath = null;
            int restoredCount = 0;
            for (int index = 0; index < photos.size(); ++index) {
                // Both values are reset for each file, so a match found for the previous file is
                // never reused.
                int recordIndex = 0;
                newPath = null;

                File selectedFile = new File(photos.get(index).getImagePath());
                // An empty stored string means no hidden-file records exist; the list then starts
                // empty.
                if (!AlbumJsonStore.getHidePhoto(appContext).equals("")) {

                    pendingPhotos = gson.fromJson(AlbumJsonStore.getHidePhoto(appContext), listType);
                    HiddenPhotoData hItem = new HiddenPhotoData();
                    hItem.setImageName(selectedFile.getName());
                    // The list is re-read from storage for every file, so each iteration starts
                    // from the stored state.
                    if (pendingPhotos.contains(hItem) && pendingPhotos.indexOf(hItem) != -1) {
                        // The probe carries only the file name, so the match depends on how
                        // HiddenPhotoData.equals compares entries.
                        recordIndex = pendingPhotos.indexOf(hItem);
                        // The record's stored path names the original location; its parent folder
                        // becomes the destination.
                        newPath = pendingPhotos.get(recordIndex).getImagePath();
                    }

                } else {
                    pendingPhotos = new ArrayList<HiddenPhotoData>();
                }
                // A file with no record is restored with a blank record of its own, which is
                // dropped with it below.
                if (newPath == null) {
                    HiddenPhotoData blank = new HiddenPhotoData();
                    // The "0" duration keeps the parseLong call in the video branch working for a
                    // file that has no record.
                    blank.setDurationMillis("0");
                    pendingPhotos.add(blank);
                    recordIndex = pendingPhotos.size() - 1;
                }
                String path = "";

                // isEmpty treats null and "" alike, so a file with no record, or with an empty
                // stored path, goes to the storage root. For example, a stored path
                // "/sdcard/DCIM/a.jpg" gives the folder "/sdcard/DCIM".
                if (TextUtils.isEmpty(newPath)) {
                    path = Environment.getExternalStorageDirectory().getPath();
                } else {
                    File file = new File(newPath);
                    path = file.getParent();
                }
                // The destination folder is created first, because a folder deleted since hiding
                // would make both the rename and the copy fail.
                createDirectory(path);

                File fileNew = new File(path + "/" + selectedFile.getName());
                // renameTo cannot move a file between file systems and reports this by returning
                // false. That case takes the copy-then-delete branch.
                boolean moved = selectedFile.renameTo(fileNew);
                if (!photos.get(index).getAlbumType().equals("0")) {

                    ContentValues vValues = new ContentValues();
                    vValues.put(MediaStore.Video.Media.DATA, fileNew.getPath());
                    vValues.put(MediaStore.Video.Media.DATE_TAKEN, fileNew.lastModified());
                    // DATE_TAKEN comes from the moved file's timestamp, while DATE_MODIFIED comes
                    // from the record's added date.
                    vValues.put(MediaStore.Video.Media.DATE_MODIFIED, pendingPhotos.get(recordIndex).getAddedDate());
                    // The record's duration string is parsed as milliseconds; a blank record gives
                    // 0.
                    vValues.put(MediaStore.Video.Media.DURATION, Long.parseLong(pendingPhotos.get(recordIndex).getDurationMillis()));

                    if (moved) {
                        // The row is inserted before saveVideoInfo runs, because that method
                        // queries MediaStore for this exact path and would find nothing without
                        // it.
                        appContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, vValues);
                        appContext.getContentResolver().notifyChange(Uri.parse("file://" + fileNew.getPath()), null);
                        saveVideoInfo(fileNew.getPath(), selectedFile.getPath());
                        ++restoredCount;
                        publishProgress(restoredCount + "/" + photosCount);
                        // Removing by index recordIndex shifts later entries, but the list is
                        // re-parsed on the next iteration, so only the in-memory copy changes.
                        pendingPhotos.remove(recordIndex);


                    } else {

                        try {
                            copyFile(selectedFile, fileNew);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Skips the rest of this file's work, including the write-back at the
                            // end of the loop. The hidden file and its record stay as they are.
                            continue;
                        }

                        appContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, vValues);
                        appContext.getContentResolver().notifyChange(Uri.parse("file://" + fileNew.getPath()), null);

                        saveVideoInfo(fileNew.getPath(), selectedFile.getPath());
                        ++restoredCount;
                        publishProgress(restoredCount + "/" + photosCount);
                        pendingPhotos.remove(recordIndex);
                        // Reached only when copyFile succeeded; a failed copy keeps the hidden
                        // file.
                        selectedFile.delete();

                    }

                } else {
                    ContentValues vValues = new ContentValues();
                    vValues.put(MediaStore.Images.Media.DATA, fileNew.getPath());
                    vValues.put(MediaStore.Images.Media.DATE_TAKEN, fileNew.lastModified());
                    vValues.put(MediaStore.Images.Media.DATE_MODIFIED, pendingPhotos.get(recordIndex).getAddedDate());

                    if (moved) {
                        appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, vValues);
                        appContext.getContentResolver().notifyChange(Uri.parse("file://" + fileNew.getPath()), null);

                        // The record's rotation is passed on, so the image list keeps the angle
                        // saved when the file was hidden.
                        saveImageInfo(fileNew.getPath(), pendingPhotos.get(recordIndex).getRotate());
                        ++restoredCount;
                        publishProgress(restoredCount + "/" + photosCount);
                        pendingPhotos.remove(recordIndex);
                    } else {


                        try {
                            copyFile(selectedFile, fileNew);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }

                        appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, vValues);
                        appContext.getContentResolver().notifyChange(Uri.parse("file://" + fileNew.getPath()), null);
                        saveImageInfo(fileNew.getPath(), pendingPhotos.get(recordIndex).getRotate());
                        ++restoredCount;
                        publishProgress(restoredCount + "/" + photosCount);
                        pendingPhotos.remove(recordIndex);
                        selectedFile.delete();
                    }
                }
                // Written after each file, so the next iteration re-reads a list without this
                // record, and removals already made are kept if a later file fails.
                AlbumJsonStore.setHidePhoto(appContext, gson.toJson(pendingPhotos));

            }

            return null;
        }


        /**
         * Builds text such as "2/5 Unhide Photos... " from the value passed to publishProgress.
         */
        protected void showProgress(String... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setMessage(progress[0] + " Unhide Photos... ");
        }

        /**
         * Runs on the UI thread after every file has been handled: it closes the dialog, requests
         * a scan of the storage root and reloads the grid.
         */
        protected void onUnhideFinished(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch (Exception ex){

            }
            // Once the screen is gone there is no grid to reload.
            if (getActivity() == null) return;

            // From KitKat on, apps other than the system cannot send MEDIA_MOUNTED, so the
            // scan-file action is sent instead with the storage root as its URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = Environment.getExternalStorageDirectory();
                Uri contentUri = Uri.parse("file://" + f);
                mediaScanIntent.setData(contentUri);
                getActivity().sendBroadcast(mediaScanIntent);
            } else {
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            // The rescan of hiddenDir leaves out the moved files and installs an empty selection.
            loadPhotos();
            Toast.makeText(getActivity(), "Photos Unhidden", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing when the path is already a directory. mkdirs also creates missing parent
     * folders. A failure is only logged, so the later rename or copy is where it shows up.
     */
    public void createDirectory(String path) {
        File dir = new File(path);

        if (dir.exists() && dir.isDirectory()) {
            Log.e("is directory", "true");
        } else {
            try {
                if (dir.mkdirs()) {
                    System.out.println("Directory created");
                } else {
                    System.out.println("Directory is not created");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Returns true without touching any file when both paths are the same. Otherwise it overwrites
     * dst in 1 KB chunks. Any IOException reaches the caller, which then skips that file.
     */
    private boolean copyFile(File src, File dst) throws IOException {
        if (src.getAbsolutePath().toString().equals(dst.getAbsolutePath().toString())) {
            return true;
        }
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of file, which ends the loop.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
        return true;
    }

    /**
     * Queries MediaStore for rows whose DATA equals the new path and builds a PhotoData of type
     * "1" from each, with duration and resolution. It adds that entry to the stored video list
     * unless the list already holds an entry equal to a probe carrying only this path.
     */
    public void saveVideoInfo(String localPathVideo, String hiddenPathVideo) {

        ArrayList<PhotoData> videoList = null;
        String[] projection = new String[]{MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DATE_TAKEN
                , MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION};
        Cursor externalCursor = appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.DATA + "=?", new String[]{localPathVideo}, null);

        if (externalCursor != null) {

            int bucketColumn = externalCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketId = externalCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            int videoColumn = externalCursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);

            int duration = externalCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int resolution = externalCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);


            // Normally there is one row, the one inserted just before. The stored list is parsed
            // again for each row.
            for (int i = 0; i < externalCursor.getCount(); i++) {
                externalCursor.moveToPosition(i);
                String dateTaken = externalCursor.getString(externalCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                String dateAdded = externalCursor.getString(externalCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                String name = externalCursor.getString(videoColumn);
                String path = externalCursor.getString(externalCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {
                    PhotoData photoData = new PhotoData();
                    photoData.setImagePath(path);

                    photoData.setImageName(name);
                    photoData.setCreatedDate(dateTaken);
                    photoData.setAddedDate(dateAdded);
                    String folderName = externalCursor.getString(bucketColumn);
                    photoData.setAlbumName(folderName);
                    String bucketIdValue = externalCursor.getString(bucketId);
                    photoData.setAlbumId(bucketIdValue);
                    photoData.setAlbumType("1");
                    photoData.setRotate(0);
                    photoData.setResolution(externalCursor.getString(resolution));
                    photoData.setDurationMillis(externalCursor.getLong(duration));

                    if (!AlbumJsonStore.getVideoList(appContext).equals("")) {
                        videoList = gson.fromJson(AlbumJsonStore.getVideoList(appContext), listType);
                        PhotoData photoData2 = new PhotoData();
                        photoData2.setImagePath(localPathVideo);
                        // The match depends on PhotoData.equals, because the probe has only its
                        // path set.
                        if (!videoList.contains(photoData2)) {
                            videoList.add(photoData);
                        }


                    } else {
                        videoList = new ArrayList<PhotoData>();

                        PhotoData photoData2 = new PhotoData();
                        photoData2.setImagePath(localPathVideo);
                        // The list was just created empty, so this check always passes and the row
                        // is added.
                        if (!videoList.contains(photoData2)) {
                            videoList.add(photoData);
                        }
                    }


                } catch (Exception ex) {
                    try {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // videoList stays null when the cursor has no rows; the store is then left as it is.
            if (videoList != null) {
                Log.e("videolist size", "" + videoList.size());
                AlbumJsonStore.setVideoList(appContext, gson.toJson(videoList));
            }

            externalCursor.close();
        }
    }

    /**
     * Works like saveVideoInfo, but for images. The rotation comes from the caller rather than
     * from the cursor, the album type is "0" and the resolution is left empty.
     */
    public void saveImageInfo(String dir, int currentAngle) {
        ArrayList<PhotoData> listImage = null;
        String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor externalCursor = appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?", new String[]{dir}, null);

        if (externalCursor != null) {

            int bucketColumn = externalCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketId = externalCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int imageColumn = externalCursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);

            int orientation = externalCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);


            for (int i = 0; i < externalCursor.getCount(); i++) {
                externalCursor.moveToPosition(i);
                String dateTaken = externalCursor.getString(externalCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String dateAdded = externalCursor.getString(externalCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String name = externalCursor.getString(imageColumn);
                String path = externalCursor.getString(externalCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                try {
                    PhotoData photoData = new PhotoData();
                    photoData.setImagePath(path);
                    photoData.setImageName(name);
                    photoData.setCreatedDate(dateTaken);
                    photoData.setAddedDate(dateAdded);
                    String folderName = externalCursor.getString(bucketColumn);
                    String bucketIdValue = externalCursor.getString(bucketId);
                    photoData.setAlbumName(folderName);
                    photoData.setAlbumId(bucketIdValue);
                    photoData.setAlbumType("0");
                    photoData.setResolution("");
                    photoData.setRotate(currentAngle);

                    if (!AlbumJsonStore.getImageList(appContext).equals("")) {
                        // Parsed again for each matching row, from the same stored string and with
                        // the same listType as the video list.
                        listImage = gson.fromJson(AlbumJsonStore.getImageList(appContext), listType);
                        PhotoData photoData2 = new PhotoData();
                        photoData2.setImagePath(dir);
                        if (!listImage.contains(photoData2)) {
                            listImage.add(photoData);
                        }
                    } else {
                        listImage = new ArrayList<PhotoData>();
                        PhotoData photoData2 = new PhotoData();
                        photoData2.setImagePath(dir);
                        if (!listImage.contains(photoData2)) {
                            listImage.add(photoData);
                        }

                    }


                } catch (Exception ex) {
                    try {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            // With no matching MediaStore row listImage is still null and the store is left as it
            // is.
            if (listImage != null)
                AlbumJsonStore.setImageList(appContext, gson.toJson(listImage));
            // Reached only when the query returned a cursor; a null cursor means there is nothing
            // to close.
            externalCursor.close();
        }
    }

    @Override
    public void onDestroy() {
        // Only the load task is cancelled; a running unhide task goes on through appContext and
        // skips its screen updates once the fragment is gone.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // With cancel(true) the worker thread is interrupted and onPostExecute does not run,
            // so onFilesLoaded never touches views that are being destroyed.
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
