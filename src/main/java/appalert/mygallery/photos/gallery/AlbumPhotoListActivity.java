/*
 * Shows the photos and videos of one album as a four-column grid and lets the user select items
 * and then delete, hide, share, move or copy them. The items arrive as a serialized intent extra
 * (intentPhotos); LoadPhotosTask sorts that list newest first and turns each entry into a display
 * copy in photos with readable dates, which PhotoAdapter binds together with a SparseBooleanArray
 * of checked positions that it shares with the activity. Delete, hide, move and copy run in
 * AsyncTasks that update the files on disk, the MediaStore rows and the JSON image, video and
 * hidden lists kept by AlbumJsonStore; delete, hide and move can also drop the affected entries
 * from intentPhotos. When such a task finishes it calls initViews again, which rewires the views
 * and starts a fresh LoadPhotosTask, so the grid is rebuilt from the trimmed intentPhotos. Moving
 * and copying depend on targetDir, which the album picker dialogs set before MoveTask reads it.
 */
package appalert.mygallery.photos.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import unnamed.AlbumAdapter2;
import unnamed.AlbumCoverFinder;
import unnamed.AlbumData;
import unnamed.AlbumJsonStore;
import unnamed.BaseActivity;
import unnamed.BrightnessTransformation;
import unnamed.HiddenPhotoData;
import unnamed.IntSettingsStore;
import unnamed.PhotoData;

/**
 * Class for to view photos of particular album.
 */
public class AlbumPhotoListActivity extends BaseActivity  {
    // Folder that hidden photos/videos are moved into
    public static final String photoDirectory = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    /**
     * Positions in photos that are checked. The same object is handed to each PhotoAdapter, so the
     * click listeners and the Select button change the very state the adapter draws. It is
     * replaced by a new array on each load and on each press of Select/UnSelect.
     */
    SparseBooleanArray selection;
    private PhotoAdapter photoAdapter;
    /**
     * True while taps toggle selection instead of opening the viewer; a long press sets it, and it
     * is cleared when the selected count falls to zero or the Select button is toggled off.
     */
    public boolean multiSelect = false;
    RecyclerView photoGrid;
    TextView titleView, selectView, deleteText, hideText, adAlbumText, shareText;
    RelativeLayout backLayout, toolbarLayout;
    RelativeLayout deleteLayout, shareLayout, adAlbumLayout, hideLayout;
    ImageView deleteIcon, hideIcon, adAlbumIcon, shareIcon;
    ProgressBar loadingBar;
    /**
     * Raw entries from the launching intent, with dates as number strings. Every LoadPhotosTask
     * rebuilds photos from this list, so removing an entry here is what drops it from the grid on
     * the next reload.
     */
    ArrayList<PhotoData> intentPhotos;
    String albumName,albumId;
    /**
     * Count passed by the caller; it is shown in the title only until loading ends, when the title
     * switches to the size of photos.
     */
    int photoCount;
    /**
     * Display copies of intentPhotos in the same sorted order, whose created and added dates are
     * formatted strings; grid positions and selection keys index into this list.
     */
    ArrayList<PhotoData> photos;
    GridLayoutManager layoutManager;
    AlbumAdapter2 albumListAdapter;
    ListView albumListView;
    /**
     * Indexed by calendar month minus one, as formatDate and loadPhotos do, so index 0 is January.
     */
    String[] monthNames = {"January","February","March","April","May","June","July","August","September","October","November","December"};
    /**
     * Whether the Select button is in its UnSelect state; it flips on each press of that button.
     */
    boolean selectToggled = false;
    /**
     * Shared by DeleteTask, MoveTask and HideTask; each creates its own dialog here in
     * onPreExecute and dismisses it when it finishes.
     */
    ProgressDialog progressDialog = null;
    /**
     * Video thumbnails keyed by file path. The map is synchronized because ThumbnailLoadTask
     * writes from a background thread while binding reads on the UI thread. A key mapped to null
     * means a decode is running or has failed, and as a WeakHashMap an entry may disappear once
     * its path string is no longer strongly held elsewhere.
     */
    Map<String, Bitmap> thumbCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    Gson gson = new Gson();
    /**
     * Gson type for List<PhotoData>, used to read and write the image and video JSON lists held by
     * AlbumJsonStore.
     */
    Type listType = new PhotoListToken().getType();
    /**
     * Folders offered in the move dialog; showMoveCopyOptions and MoveCopyListener index into it
     * with the clicked list position.
     */
    ArrayList<AlbumData> albums;
    /**
     * Held so that onDestroy can cancel a load still in progress; each initViews call replaces it
     * with a new task.
     */
    public LoadPhotosTask loadTask;
    /**
     * Destination folder for MoveTask, set by showMoveCopyOptions or by the album creation dialog;
     * MoveTask builds destinations from it rather than from the album path it is given.
     */
    String targetDir;
    private int maxSize = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extras are read before initViews because the title and the load task use
        // albumName, photoCount and intentPhotos. intentPhotos must be present, since loadPhotos
        // sorts it directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumphotolist);

        intentPhotos = (ArrayList<PhotoData>) getIntent().getSerializableExtra("data");
        albumName = getIntent().getStringExtra("albumname");
        // The count key is "photoount" and must match the extra name the sender uses; a missing
        // extra gives 0.
        photoCount=getIntent().getIntExtra("photoount", 0);
        albumId = getIntent().getStringExtra("albumid");
        initViews();
        Log.e("newactvitiy","newactivityl"+new Random().nextInt(5));

    }

    /**
     * Method for initializing views/widgets
     */
    public void initViews() {
        // Looks up every view, wires the click handlers and starts a new LoadPhotosTask. It runs
        // from onCreate and again at the end of delete, hide, move and the viewer's return, so
        // each call attaches fresh listeners and reloads the grid from intentPhotos.
        toolbarLayout =(RelativeLayout)findViewById(R.id.toolbar);
        titleView=(TextView)findViewById(R.id.title);
        selectView= (TextView)findViewById(R.id.select);
        backLayout = (RelativeLayout)findViewById(R.id.back);

        deleteIcon = (ImageView)findViewById(R.id.delete1);
        hideIcon = (ImageView)findViewById(R.id.hide1);
        adAlbumIcon = (ImageView)findViewById(R.id.ad_album1);
        shareIcon = (ImageView)findViewById(R.id.share1);

        deleteText = (TextView)findViewById(R.id.delete2);
        hideText = (TextView)findViewById(R.id.hide2);
        adAlbumText = (TextView)findViewById(R.id.ad_album2);
        shareText = (TextView)findViewById(R.id.share2);

        deleteLayout = (RelativeLayout)findViewById(R.id.delete);
        hideLayout = (RelativeLayout)findViewById(R.id.hide);
        adAlbumLayout = (RelativeLayout)findViewById(R.id.ad_album);
        shareLayout = (RelativeLayout)findViewById(R.id.share);

        photoGrid = (RecyclerView)findViewById(R.id.gridAlbum);
        // Four columns; AlbumSpanLookup and LoadSpanLookup let an item of view type 2 take two of
        // them.
        layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        photoGrid.setLayoutManager(layoutManager);

        loadingBar = (ProgressBar)findViewById(R.id.pb_loading);

        //setting text to title
        titleView.setText(albumName +"("+photoCount +")");

        //handling backlayout
        backLayout.setOnClickListener(new BackClickListener());

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning select off starts an empty selection; turning it on checks every
                // position through allSelection, which needs photoAdapter, so the button works
                // only after the first load has built the adapter. refreshAdapter then rebuilds
                // the adapter so the new array is drawn.
                if(selectToggled){
                    selectView.setText("Select");
                    selectToggled = false;
                    multiSelect = false;
                    selection = new SparseBooleanArray();
                }
                else{
                    selectView.setText("UnSelect");
                    selectToggled = true;
                    multiSelect = true;
                    selection = photoAdapter.allSelection();
                }
                refreshAdapter();
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show() returns at once, so refreshAdapter below runs while the dialog is still
                // open; the deletion itself starts only when Yes is pressed.
                confirmDelete(photoAdapter.selectedPhotos());
                refreshAdapter();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PhotoData> datalist = photoAdapter.selectedPhotos();
                if(datalist.size() > 0) {
                    shareSelected(datalist);
                } else {
                    Toast.makeText(getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
                }
            }

        });
        adAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PhotoData> photolist = photoAdapter.selectedPhotos();
                if(photolist.size()> 0) {
                    showMoveDialog(photolist);
                }else{
                    Toast.makeText(getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        hideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PhotoData> photoList = photoAdapter.selectedPhotos();
                // The hidden folder is created before the selection is checked, so pressing Hide
                // with nothing selected still creates it.
                ensureDirectory();
                if(photoList.size()>0) {

                    new HideTask(photoList).execute();
                }else{
                    Toast.makeText(getApplicationContext(), "Please select at least one photo/video first!..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each call starts a fresh load; loadPhotos replaces photos and selection, so any earlier
        // checked state is cleared.
        loadTask = new LoadPhotosTask("");
        loadTask.execute();
    }

    /**
     * The toolbar back layout does the same as the system back button: it returns RESULT_OK to the
     * caller and closes the activity.
     */
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Method for converting epoch to current date format
     * @param time as string 
     * @return formated date as string
     */
    public String formatDate(String time) {
        // The input is epoch seconds, so it is multiplied by 1000 before use; a string that is not
        // a number makes Long.parseLong throw. Fields are not zero-padded, so hour 9, minute 5 and
        // second 7 appear as "9 :5 :7" after the day, the month name and the year.
        Calendar cal = Calendar.getInstance(); 
        cal.setTimeInMillis(Long.parseLong(time)*1000); 

        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH) + 1;
        int mDay = cal.get(Calendar.DAY_OF_MONTH);
        int mHour = cal.get(Calendar.HOUR_OF_DAY);
        int mMins = cal.get(Calendar.MINUTE);
        int mSecs = cal.get(Calendar.SECOND);

        String timeString = mDay+" "+monthNames[mMonth-1]+" "+mYear+" "+mHour+" :"+mMins+" :"+mSecs;

        return timeString;
    }

    /**
     * Method for refreshing the adapter.
     */
    public void refreshAdapter() {
        // A new adapter is built around the current photos and selection instead of notifying the
        // old one, so every cell rebinds. The span lookup reads photoAdapter each time it is
        // called, so it always asks the current adapter.
        photoAdapter = new PhotoAdapter(AlbumPhotoListActivity.this, R.layout.list_item_photo, photos, selection);
        photoGrid.setAdapter(photoAdapter);
        layoutManager.setSpanSizeLookup(new AlbumSpanLookup());
    }

    /**
     * View type 2 fills two of the four columns and every other type fills one; loadPhotos gives
     * each item type 1.
     */
    class AlbumSpanLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            return (photoAdapter.getItemViewType(position) != 2 ? 1 : 2);
        }
    }

    /**
     * Builds the display list off the UI thread and hands it to a new PhotoAdapter in
     * onPostExecute; the loading bar is shown before the work and hidden after it.
     */
    public class LoadPhotosTask extends AsyncTask<Void, String, Void> {

        public LoadPhotosTask(String selectedImagePath) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Errors while showing the bar are swallowed so that the load still starts.
                loadingBar.setVisibility(View.VISIBLE);
            } catch(Exception e) {}
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadPhotos(params);
        }

        @Override
        protected void onProgressUpdate(String... msg) {
            updateLoadProgress(msg);
        }

        @Override
        protected void onPostExecute(Void result) {
            showLoadedPhotos(result);
        }

        /**
         * Sorts intentPhotos in place, then copies each entry's path, name, album fields,
         * resolution and rotation into a new PhotoData with view type 1. The created date is read
         * as epoch milliseconds, an empty value standing for now, while the added date goes
         * through formatDate as seconds. It runs in the background but replaces the activity's
         * photos and selection fields directly.
         */
        protected Void loadPhotos(Void... params) {

            photos = new ArrayList<PhotoData>();
            selection = new SparseBooleanArray();
            // Newest first, by the time taken.
            Collections.sort(intentPhotos, new DateComparator());

            for(int i=0;i<intentPhotos.size();i++){

                PhotoData data1 = new PhotoData();
                data1.setImagePath(intentPhotos.get(i).getImagePath());
                data1.setImageName(intentPhotos.get(i).getImageName());
                 Calendar cal = Calendar.getInstance();
                // An empty created date is taken as the current time here as in DateComparator, so
                // such items sort and display as if taken now.
                if(intentPhotos.get(i).getCreatedDate().equals("")) {
                    cal.setTimeInMillis(System.currentTimeMillis());
                } else {
                    cal.setTimeInMillis(Long.parseLong(intentPhotos.get(i).getCreatedDate()));
                }
                int mYear = cal.get(Calendar.YEAR);
                int mMonth = cal.get(Calendar.MONTH) + 1;
                int mDay = cal.get(Calendar.DAY_OF_MONTH);
                int mHour = cal.get(Calendar.HOUR_OF_DAY);
                int mMins = cal.get(Calendar.MINUTE);
                int mSecs = cal.get(Calendar.SECOND);
                // Same layout as formatDate but from milliseconds: day, month name, year, then a
                // time such as "14 :3 :0" for three minutes past two in the afternoon.
                String timeString = mDay+" "+monthNames[mMonth-1]+" "+mYear+" "+mHour+" :"+mMins+" :"+mSecs;
                data1.setCreatedDate(timeString);
                data1.setAddedDate(formatDate(intentPhotos.get(i).getAddedDate()));
                data1.setAlbumName(intentPhotos.get(i).getAlbumName());
                data1.setAlbumId(intentPhotos.get(i).getAlbumId());
                data1.setAlbumType(intentPhotos.get(i).getAlbumType());
                data1.setResolution(intentPhotos.get(i).getResolution());
                data1.setRotate(intentPhotos.get(i).getRotate());
                data1.setType(1);
                photos.add(data1);
            }
            return null;
        }

        /**
         * Method to compare date
         */
        class DateComparator implements Comparator<Object> {

            /**
             * Both arguments are cast to PhotoData, so this comparator works only on lists of
             * PhotoData.
             */
            @Override
            public int compare(Object lhs, Object rhs) {
                PhotoData image1 = (PhotoData)lhs;
                PhotoData image2 = (PhotoData)rhs;

                return compareByDate(image1,image2);
            }

            /**
             * Example: created dates 2000 and 1000 give Long.compare(1000, 2000) = -1, so the item
             * at 2000 is placed first.
             */
            public int compareByDate(PhotoData element1, PhotoData element2) {
                // Descending by the created date in milliseconds; an empty one counts as now, as
                // in loadPhotos.
                long time1 = element1.getCreatedDate().equals("") ? System.currentTimeMillis() : Long.parseLong(element1.getCreatedDate());
                long time2 = element2.getCreatedDate().equals("") ? System.currentTimeMillis() : Long.parseLong(element2.getCreatedDate());
                return Long.compare(time2, time1);
            }
        }

        /**
         * loadPhotos never calls publishProgress, so this only forwards to the base class.
         */
        protected void updateLoadProgress(String... msg) {
            super.onProgressUpdate(msg);
        }

        /**
         * Runs on the UI thread after loadPhotos. The title now shows the loaded count, such as
         * "name(12)", the bar is hidden, and a new adapter with the fresh selection replaces the
         * old one.
         */
        protected void showLoadedPhotos(Void result) {
            super.onPostExecute(result);

            titleView.setText(albumName +"("+photos.size() +")");

            Log.i("22==>","====="+photos.size());
            loadingBar.setVisibility(View.GONE);
            photoAdapter = new PhotoAdapter(AlbumPhotoListActivity.this, R.layout.list_item_photo, photos, selection);
            photoGrid.setAdapter(photoAdapter);
            layoutManager.setSpanSizeLookup(new LoadSpanLookup());
        }
        /**
         * Same rule as AlbumSpanLookup, reading photoAdapter at call time.
         */
        class LoadSpanLookup extends GridLayoutManager.SpanSizeLookup {
            @Override
            public int getSpanSize(int position) {
                return (photoAdapter.getItemViewType(position) != 2 ? 1 : 2);
            }
        }
    }

    /**
     * The adapter keeps the list and the selection array it is given, not copies, so toggles from
     * its click listeners change the activity's selection and reach the share, hide, move and
     * delete handlers through selectedPhotos.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Activity context;
        ArrayList<PhotoData> photos;
        SparseBooleanArray selection;

        public PhotoAdapter(Activity context, int textViewResourceId, ArrayList<PhotoData> photos, SparseBooleanArray selection) {
            this.context = context;
            this.selection = selection;
            this.photos = photos;
        }

        /**
         * Only view type 1 is inflated into a PhotoViewHolder, and it is the only type that
         * loadPhotos produces.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater layInflater = LayoutInflater.from(parent.getContext());

            switch (viewType) {
                case 1:
                    View vp = layInflater.inflate(R.layout.list_item_photo, parent, false);
                    viewHolder = new PhotoViewHolder(vp);
                    break;
            }
            return viewHolder;
        }

        /**
         * Draws the check mark and overlay from selection, then loads the thumbnail: images go
         * through Glide, with rotation and brightness handled by the branches below, and videos
         * use thumbCache or a ThumbnailLoadTask. The click and long-click listeners are created on
         * each bind with the bound position.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            switch (holder.getItemViewType()) {
                case 1:
                    final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

                    // An unset position reads as false, so a fresh SparseBooleanArray shows
                    // nothing checked.
                    if(selection.get(position)){
                        photoHolder.checkButton.setBackgroundResource(R.drawable.iv_photo_checked);
                        photoHolder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
                    }
                    else {
                        photoHolder.checkButton.setBackgroundResource(0);
                        photoHolder.overlay.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                    }

                    String path = photos.get(position).getImagePath();
                    // A video thumbnail decoded for an earlier item of this holder is not shown.
                    photoHolder.thumbnail.setTag(R.id.ivPhoto, path);

                    if (path != null && !path.equals("")) {
                        // Album type "0" is an image; any other value is treated as a video and
                        // gets the play icon.
                        if (photos.get(position).getAlbumType().equals("0")) {
                            photoHolder.playIcon.setVisibility(View.GONE);
                            // The brightness setting is read on each branch test. Rotation 0 with
                            // setting 0 loads the file as it is; rotation with setting 0 rotates
                            // through loadRotatedBitmap; setting 1 with no rotation applies
                            // BrightnessTransformation at 0.1. The final branch is taken when
                            // there is rotation and a nonzero setting, or when the setting is
                            // neither 0 nor 1; it rotates the same way and applies no brightness
                            // change.
                            if (photos.get(position).getRotate() == 0 && IntSettingsStore.getBrightness(getApplicationContext(), "param_valid_brightness") == 0) {
                                Glide.with(context).load("file://"+path)
                                        .into(photoHolder.thumbnail);
                            } else if(photos.get(position).getRotate() != 0 && IntSettingsStore.getBrightness(getApplicationContext(), "param_valid_brightness") == 0){
                                // asBitmap makes Glide deliver a Bitmap, which the custom targets
                                // receive in setResource.
                                Glide.with(context).load("file://"+path).asBitmap()
                                        .into(new RotatedPhotoTarget(photoHolder.thumbnail,position,photoHolder));
                            } else if(photos.get(position).getRotate() == 0 && IntSettingsStore.getBrightness(getApplicationContext(), "param_valid_brightness") == 1){
                                Glide.with(context).load("file://"+path).bitmapTransform(new Transformation[]{new BrightnessTransformation(context, 0.1F)})
                                        .into(photoHolder.thumbnail);
                            } else {
                                Glide.with(context).load("file://"+path).asBitmap()
                                        .into(new RotatedThumbTarget(photoHolder.thumbnail,position,photoHolder));
                            }

                        } else {
                            // containsKey is also true for a pending or failed decode; then a null
                            // bitmap is set and no new task starts.
                            if (thumbCache.containsKey(path)) {
                                photoHolder.thumbnail.setImageBitmap(thumbCache.get(path));
                            } else {
                                // The null marker is stored before the task starts, so a rebind
                                // before the decode finishes does not start a second task.
                                thumbCache.put(path, null);
                                new ThumbnailLoadTask(photoHolder.thumbnail).execute(path);
                            }
                            photoHolder.playIcon.setVisibility(View.VISIBLE);
                        }
                    }

                    // Listeners are rebuilt on every bind so that the captured position matches
                    // the cell's current item.
                    photoHolder.container.setOnClickListener(new PhotoClickListener(position));
                    photoHolder.container.setOnLongClickListener(new PhotoLongClickListener(position));
                    break;

            }
        }
        /**
         * Replaces the bitmap that Glide delivered with one decoded again from the item's path,
         * scaled to 512 pixels wide and rotated by the stored angle; that decode runs inside
         * setResource.
         */
        class RotatedThumbTarget extends BitmapImageViewTarget {
            final int position;
            final PhotoViewHolder holder;
            RotatedThumbTarget(ImageView view, int position, PhotoViewHolder holder) {
                super(view);
                this.position = position;
                this.holder = holder;
            }

            @Override protected void setResource(Bitmap resource) {
                resource = loadRotatedBitmap(photos.get(position).getImagePath(), photos.get(position).getRotate(), holder.thumbnail);
                super.setResource(resource);
            }
        }

        /**
         * Does the same as RotatedThumbTarget; it serves the rotated branch where the brightness
         * setting is 0.
         */
        class RotatedPhotoTarget extends BitmapImageViewTarget {
            final int position;
            final PhotoViewHolder holder;
            RotatedPhotoTarget(ImageView view, int position, PhotoViewHolder holder) {
                super(view);
                this.position = position;
                this.holder = holder;
            }

            @Override protected void setResource(Bitmap resource) {
                resource = loadRotatedBitmap(photos.get(position).getImagePath(), photos.get(position).getRotate(), holder.thumbnail);
                super.setResource(resource);
            }
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        /**
         * The view type comes from the item itself; loadPhotos sets 1 for every item.
         */
        @Override
        public int getItemViewType(int position) {
            return photos.get(position).getType();
        }

        /**
         * In select mode a tap flips the item's check state and updates the mark and overlay in
         * place without a rebind. Outside select mode the tap opens ImageSlidingActivity at this
         * position with the whole display list.
         */
        class PhotoClickListener implements View.OnClickListener {
            final int position;
            PhotoClickListener(int positionInput) {
                position = positionInput;
            }
            @Override
            public void onClick(View v) {
                if(multiSelect){
                    boolean value = selection.get(position);
                    Log.e("value", "" + value);
                    // The views are found inside the tapped container, so only this cell changes.
                    ImageButton cb = (ImageButton) v.findViewById(R.id.rememberMeCheckBox);
                    ImageView picture = (ImageView)v.findViewById(R.id.picture);
                    if(value){
                        cb.setBackgroundResource(0);
                        picture.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                    }
                    if(!value){
                        cb.setBackgroundResource(R.drawable.iv_photo_checked);
                        picture.setBackgroundColor(Color.parseColor("#55000000"));
                    }
                    selection.put(position, !value); // Toggles the selection state
                    // When the last check is removed, select mode ends, so the next tap opens the
                    // viewer again.
                    if(selectedCount() == 0){
                        multiSelect = false;
                        selectToggled = false;
                    }
                }
                else{
                    // Request code 49 is the one onActivityResult checks before taking back the
                    // returned list and reloading.
                    Intent intent = new Intent(context, ImageSlidingActivity.class);
                    Log.i("AlbumPhotoliast pos==>", position+"---"+AlbumPhotoListActivity.this.photos.size());
                    intent.putExtra("arrylist", AlbumPhotoListActivity.this.photos);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 49);
                }
            }
        }

        /**
         * A long press always enters select mode and then toggles this item the same way a tap
         * does in select mode; if that leaves nothing selected, select mode ends at once.
         * Returning true consumes the press, so no click follows it.
         */
        class PhotoLongClickListener implements View.OnLongClickListener {
            final int position;

            PhotoLongClickListener(int positionInput) {
                position = positionInput;
            }
            @Override
            public boolean onLongClick(View v) {

                    multiSelect = true;

                if (multiSelect) {
                    boolean value = selection.get(position);
                    Log.e("value", "" + value);
                    ImageButton cb = (ImageButton) v.findViewById(R.id.rememberMeCheckBox);
                    ImageView picture = (ImageView) v.findViewById(R.id.picture);
                    if (value) {
                        cb.setBackgroundResource(0);
                        picture.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                    }
                    if (!value) {
                        cb.setBackgroundResource(R.drawable.iv_photo_checked);
                        picture.setBackgroundColor(Color.parseColor("#55000000"));
                    }
                    selection.put(position, !value); // Toggles the selection state
                    if (selectedCount() == 0) {
                        multiSelect = false;
                        selectToggled = false;
                    }
                }

                return true;
            }
        }

        /**
         * Holds the cell's views: the thumbnail image, the check button, the overlay image, the
         * play icon and the clickable container.
         */
        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;ImageButton checkButton;ImageView overlay;ImageView playIcon;
            RelativeLayout container;

            public PhotoViewHolder(View itemView) {
                super(itemView);

                thumbnail = (ImageView) itemView.findViewById(R.id.ivPhoto);
                checkButton = (ImageButton)itemView.findViewById(R.id.rememberMeCheckBox);
                overlay = (ImageView)itemView.findViewById(R.id.picture);
                playIcon = (ImageView)itemView.findViewById(R.id.ivVideoPlay);
                container = (RelativeLayout) itemView.findViewById(R.id.lay_rel);
            }
        }

        // Helper functions
        public SparseBooleanArray allSelection(){
            // Marks positions 0 to size minus 1 as true; for example 3 photos give {0: true, 1:
            // true, 2: true}.
            SparseBooleanArray selected = new SparseBooleanArray();
            for (int i = 0; i < photos.size(); i++) {

                selected.put(i, true);
            }
            return selected ;
        }

        public ArrayList<PhotoData> selectedPhotos(){
            // Returns new PhotoData objects that carry only album type, image path and duration,
            // so the share, hide, move and delete code can rely only on those three fields. An
            // empty list means nothing is selected, which each caller checks before doing any
            // work.
            ArrayList<PhotoData> selected = new ArrayList<PhotoData>();
            for (int i = 0; i < photos.size(); i++) {

                if(selection.get(i)) {
                    PhotoData d1 = new PhotoData();
                    d1.setAlbumType(photos.get(i).getAlbumType());
                    d1.setImagePath(photos.get(i).getImagePath());
                    d1.setDurationMillis(photos.get(i).getDurationMillis());
                    selected.add(d1);
                }
            }
            return selected;
        }

        public Integer selectedCount(){
            // Counts only indices inside the current list, so keys beyond its end are ignored.
            Integer count = 0 ;
            for (int i = 0; i < photos.size(); i++) {
                if(selection.get(i)){
                    count = count + 1;
                }
            }
            return count;
        }
    }

    /**
     * Decodes one video thumbnail in the background, stores it in thumbCache under its path, and
     * sets it on the ImageView only if the view's tag still names that path.
     */
    class ThumbnailLoadTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageView;
        String path;

        public ThumbnailLoadTask(ImageView imageView) {
            super();
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeThumbnail(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showThumbnail(result);
        }

        protected Bitmap decodeThumbnail(String... params) {
            // path is kept in a field so that showThumbnail can compare it with the view's tag
            // once the decode is done.
            path = params[0];

            Bitmap bitmap = createVideoThumbnail(params[0]);
            // Stored even when the decode yields null, so the null marker stays and later binds do
            // not retry.
            thumbCache.put(path, bitmap);

            return bitmap;
        }

        protected void showThumbnail(Bitmap bitmap) {
            // Results of a cancelled task are dropped, and a null bitmap or a view rebound to
            // another item is left unchanged.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageView != null && bitmap != null && path.equals(imageView.getTag(R.id.ivPhoto))) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
    /**
     * Decodes the whole file, scales it to 512 pixels wide keeping the aspect ratio, then rotates
     * it by the given degrees. Example: a 4000x3000 image gives height 3000*512/4000 = 384, so
     * 512x384, which a 90-degree rotation turns into 384x512. A file that BitmapFactory cannot
     * decode yields null, and the next line then throws.
     */
    public Bitmap loadRotatedBitmap(String path, int rotate, ImageView thumbnail) {
        Bitmap thumbnailBitmap;
        Bitmap bm;
        int targetWidth = 512;
        int sourceWidth;
        int sourceHeight;
        int targetHeight;
        float scaleFactor;

        //create a bitmap scaled to the target width and rotated by the given angle
            bm = BitmapFactory.decodeFile(path);
            sourceWidth = bm.getWidth();
            sourceHeight = bm.getHeight();
            // Integer arithmetic multiplies before dividing, so the height is truncated, not
            // rounded.
            targetHeight = sourceHeight * targetWidth / sourceWidth;
            thumbnailBitmap = Bitmap.createScaledBitmap(bm , targetWidth, targetHeight, true);
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(), matrix, true);
        return thumbnailBitmap;
    }

    /**
     * Asks the platform for a MICRO_KIND frame and centre-crops it to 80x80, letting
     * ThumbnailUtils recycle the intermediate bitmap. Any exception is printed, and the method
     * returns whatever was last assigned to bitmap, null if the extraction itself failed.
     */
    public Bitmap createVideoThumbnail(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND), 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayBitmapStream);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return bitmap;
    }
    /**
     * Shows a Yes/No dialog; Yes hands the list to DeleteConfirmListener and No cancels. The
     * dialog is cancelable, so back also closes it with nothing deleted.
     */
    public void confirmDelete(final ArrayList<PhotoData> photos) {
        AlertDialog.Builder alert = new AlertDialog.Builder(AlbumPhotoListActivity.this);
        alert.setMessage("Do you want to Delete it?");
        alert.setCancelable(true);
        alert.setPositiveButton("Yes",new DeleteConfirmListener(photos));
       alert.setNegativeButton("No",new CancelDialogListener());
        alert.create().show();
    }

    /**
     * Starts a DeleteTask only when the list is non-empty, otherwise shows the same hint toast as
     * the other actions; the dialog is dismissed either way.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {

        final ArrayList<PhotoData> photos;

        DeleteConfirmListener(ArrayList<PhotoData> photosInput) {
           photos = photosInput;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(photos.size()>0) {
                new DeleteTask(photos).execute();
            }else {
                Toast.makeText(getApplicationContext(), "Please select at least one photo/video first!..",Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }
    }

    class CancelDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
    /**
     * Deletes each file, its MediaStore row and its entry in the image or video JSON list, then
     * asks for a rescan of external storage and reloads the grid.
     */
    public class DeleteTask extends AsyncTask<Void, String, Void> {

        ArrayList<PhotoData> photos;
        ArrayList<PhotoData> currentList;

        public DeleteTask(ArrayList<PhotoData> hiddenPhotos) {
            this.photos = hiddenPhotos;
        }

        @Override
        protected void onPreExecute() {
            // Replaces progressDialog with a new dialog for this task; errors while showing it are
            // ignored.
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                progressDialog.setMessage("Delete photos/videos... ");
                progressDialog.show();
            } catch(Exception e2) {}
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deletePhotos(params);
        }

        @Override
        protected void onProgressUpdate(String... msg) {
            updateDeleteProgress(msg);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishDelete(result);
        }

        /**
         * For each item, album type "0" selects the images table and the image JSON list, and any
         * other type the video table and video list. The JSON list is read again for each item, so
         * each removal is saved before the next item reads it. The entry is looked up with a
         * PhotoData that carries only the image path; only when the list holds it is the list
         * rewritten and the entry dropped from intentPhotos. An exception skips the rest of that
         * item, including the file deletion.
         */
        protected Void deletePhotos(Void... params) {

            int totalCount = photos.size();
            for (int i = 0; i < photos.size(); i++) {
                Log.e("old path==>", "" + String.valueOf(photos.get(i)));
                File file = new File(photos.get(i).getImagePath());
                if(photos.get(i).getAlbumType().equals("0")) {
                    if (AlbumJsonStore.getImageList(getApplicationContext()).equals("")) {
                        currentList = new ArrayList<PhotoData>();
                    } else {
                        currentList = gson.fromJson(AlbumJsonStore.getImageList(getApplicationContext()), listType);
                    }
                    try {
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                        PhotoData d1 = new PhotoData();
                        d1.setImagePath(photos.get(i).getImagePath());

                        if (currentList.contains(d1)) {
                            if (currentList.indexOf(d1) != -1) {
                                int position = currentList.indexOf(d1);
                                currentList.remove(position);
                            }
                            AlbumJsonStore.setImageList(getApplicationContext(), gson.toJson(currentList));
                            if (intentPhotos.contains(d1)) {
                                int index = intentPhotos.indexOf(d1);
                                intentPhotos.remove(index);
                            }
                        }
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (AlbumJsonStore.getVideoList(getApplicationContext()).equals("")) {
                        currentList = new ArrayList<PhotoData>();
                    } else {
                        currentList = gson.fromJson(AlbumJsonStore.getVideoList(getApplicationContext()), listType);
                    }

                    try {
                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()});

                        PhotoData d1 = new PhotoData();
                        d1.setImagePath(photos.get(i).getImagePath());

                        if (currentList.contains(d1)) {
                            if (currentList.indexOf(d1) != -1) {
                                int position = currentList.indexOf(d1);
                                currentList.remove(position);
                            }

                            AlbumJsonStore.setVideoList(getApplicationContext(), gson.toJson(currentList));
                            if (intentPhotos.contains(d1)) {
                                int index = intentPhotos.indexOf(d1);
                                intentPhotos.remove(index);
                            }
                        }
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                publishProgress(0+"/"+totalCount);
            }
            // KitKat and later get a scan-file broadcast for the storage root, earlier versions a
            // MEDIA_MOUNTED broadcast on the same URI, as in scanMediaStorage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent1 = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent1.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                sendBroadcast(intent1);
            } else {
                sendBroadcast(new Intent( Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        /**
         * The text published by deletePhotos is placed before the label in the dialog message.
         */
        protected void updateDeleteProgress(String... msg) {
            super.onProgressUpdate(msg);
            progressDialog.setMessage(""+msg[0]+"  Delete Photos/videos... ");
        }

        /**
         * Dismissal errors are ignored; initViews then reloads from intentPhotos, from which
         * deletePhotos removed the deleted entries.
         */
        protected void finishDelete(Void result) {
            super.onPostExecute(result);
            try{
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            catch(Exception e){}

            initViews();
            Toast.makeText(getApplicationContext(), "Photos/videos deleted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Captures the generic type List<PhotoData> so that Gson can rebuild the element type at
     * runtime.
     */
    class PhotoListToken extends TypeToken<List<PhotoData>> { }

    /**
     * Method to share data using intent
     * @param dataList selected photos/videos
     */
    public void shareSelected(ArrayList<PhotoData> dataList ){
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND_MULTIPLE);

        share.putExtra(Intent.EXTRA_SUBJECT,"Here are some files.");

        ArrayList<Uri> files = new ArrayList<Uri>();

        for(int i=0;i<dataList.size();i++){

            if(dataList.get(i).getAlbumType().equals("0")) {
                share.setType("image/jpeg");
            } else {
                share.setType("video/*");
            }

            File mFile = new File(dataList.get(i).getImagePath());
            Uri uri = Uri.fromFile(mFile);
            files.add(uri);
        }

        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(share);
    }

    /**
     * Asks for a rescan of the whole external storage root: a scan-file broadcast from KitKat on,
     * MEDIA_MOUNTED before it. MoveTask calls it after moving or copying, while DeleteTask and
     * HideTask send the same broadcasts inline.
     */
    public void scanMediaStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
            sendBroadcast(intent);
        } else {
            sendBroadcast(new Intent( Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Builds a dialog to name a new album and choose its storage. Two parallel lists are made:
     * storageNames for the spinner, and storagePaths saved as JSON through
     * AlbumJsonStore.setPathList, each with the internal entry first and one entry per external
     * directory after it, so spinner position n matches path n. Save is handled by
     * SaveAlbumListener and Cancel by DismissClickListener.
     */
    public void showAddAlbumDialog() {
        View dialogView = LayoutInflater.from(AlbumPhotoListActivity.this).inflate(R.layout.lout_add_album, null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AlbumPhotoListActivity.this);
        alertDialog.setView(dialogView);
        final AlertDialog dialog = alertDialog.create();

        final EditText albumNameInput = (EditText)dialogView.findViewById(R.id.etAlbumName);
        TextView cancelTextView = (TextView)dialogView.findViewById(R.id.tvCancel);
        TextView saveTextView = (TextView)dialogView.findViewById(R.id.tvSave);

        final Spinner storageSpinner = (Spinner)dialogView.findViewById(R.id.storage);

        final Gson gson = new Gson();
        Type listType = new StringListToken().getType();
        final ArrayList<String> storagePaths;
        List<String> storageNames = new ArrayList<String>();
        // Both branches start from an empty list, so the stored path list is rebuilt from scratch
        // each time the dialog opens.
        if(AlbumJsonStore.getPathList(AlbumPhotoListActivity.this).equals("")) {
            storagePaths = new ArrayList<String>();
        } else {
            storagePaths = new ArrayList<String>();
        }

        storageNames.add("Internal Storage");

        // From Lollipop on, and before it on tablets or when storage is not mounted, the internal
        // entry lies under getExternalStorageDirectory; on older phones with storage mounted it is
        // built from the EMULATED_STORAGE_TARGET environment variable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            storagePaths.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        } else { // Pre-Lollipop
            Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            boolean isTab = getResources().getBoolean(R.bool.isTab);

            if (isTab) {
                storagePaths.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            } else {
                if (isSDPresent) {
                    storagePaths.add(System.getenv("EMULATED_STORAGE_TARGET") + "/PhotoGallery/Pictures");
                } else {
                    storagePaths.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
                }
            }
        }
        // Only the last path segment of each external directory is kept; for example
        // "/storage/sdcard1" gives the name "sdcard1" and the path
        // "/storage/sdcard1/PhotoGallery/Pictures".
        for (String sdCardPath : AlbumCoverFinder.getExternalStorageDirs()) {
            Log.e("sdcard path", ""+sdCardPath);
            int i = sdCardPath.lastIndexOf('/');
            String path = sdCardPath.substring(i+1);
            storageNames.add(path);
            storagePaths.add("/storage/" + path + "/PhotoGallery/Pictures");
        }

        AlbumJsonStore.setPathList(AlbumPhotoListActivity.this, gson.toJson(storagePaths));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, storageNames );
        storageSpinner.setAdapter(adapter);
        // SaveAlbumListener reads the chosen position when Save is pressed, so selection changes
        // need no handling here.
        storageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        cancelTextView.setOnClickListener(new DismissClickListener(dialog));
        saveTextView.setOnClickListener(new SaveAlbumListener(albumNameInput, storageSpinner, dialog));
        // Clears the window's default background so that only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    class StringListToken extends TypeToken<List<String>> { }

    /**
     * Closes the given dialog; used for the Cancel text of the add-album dialog.
     */
    class DismissClickListener implements View.OnClickListener {
        final AlertDialog dialog;
        DismissClickListener(AlertDialog dialogInput) {
            dialog = dialogInput;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * With a non-empty name, creates PhotoGallery/Pictures/<name> under the chosen storage, sets
     * targetDir from the result and refills the move dialog's album list. An empty name only
     * closes the dialog.
     */
    class SaveAlbumListener implements View.OnClickListener {
        final EditText nameInput;
        final Spinner storageSpinner;
        final AlertDialog dialog;
        SaveAlbumListener(EditText nameInputInput, Spinner storageSpinnerInput,AlertDialog dialogInput) {
            nameInput = nameInputInput;
            storageSpinner = storageSpinnerInput;
            dialog = dialogInput;
        }
        @Override
        public void onClick(View v) {
            if (nameInput.getText().length() > 0) {
                String parentDirectory;
                // Position 0 is internal storage; any other position rebuilds the root as
                // "/storage/" plus the spinner label, so "sdcard1" gives "/storage/sdcard1".
                if(storageSpinner.getSelectedItemPosition() == 0) {
                    parentDirectory = Environment.getExternalStorageDirectory().getPath();
                } else {
                    parentDirectory =  "/storage/" +storageSpinner.getSelectedItem().toString();
                    Log.e("parentdirectory==>",""+parentDirectory);
                }
                createAlbumFolder(parentDirectory ,nameInput.getText().toString());

                File file = new File(parentDirectory+"/PhotoGallery/Pictures" + "/" + nameInput.getText().toString());
                // If the folder is not a directory after creation, targetDir falls back to its
                // parent Pictures folder; if it exists and is empty it becomes the target; if it
                // already holds files, targetDir keeps its previous value.
                if(!file.isDirectory()) {
                    targetDir = file.getParent().toString();
                } else if(file.listFiles().length==0) {
                    targetDir = file.getPath().toString();
                }
                AlbumCoverFinder albumCoverFinder = new AlbumCoverFinder();
                albums = albumCoverFinder.getFolders(AlbumPhotoListActivity.this);
                // albumListAdapter is created in showMoveDialog, so this dialog must be opened
                // from there, through the Add Album text.
                albumListAdapter.setAlbums(albums, targetDir);
            }
            dialog.dismiss();
        }
    }

    /**
     * Method for creating  album folder to device.
     * @param path folder path as string
     * @param albumName folder album name as string
     */
    public void createAlbumFolder(String path,String albumName) {
        // Creates path/PhotoGallery/Pictures/albumName with any missing parents; an existing
        // directory is left as it is, and failures are only printed.
        File directory = new File(path+"/PhotoGallery/Pictures" + "/" + albumName);
        if (!directory.exists() || !directory.isDirectory()) {
            try {
                if (!directory.mkdirs()) {
                    System.out.println("Album is not created");
                } else {
                    System.out.println("Album created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("is directory","true");
        }
    }

    /**
     * Opens the add-album dialog on top of the move dialog, which stays open.
     */
    class AddAlbumClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showAddAlbumDialog();
        }
    }

    /**
     * Passes the clicked list position, which indexes albums, to showMoveCopyOptions and then
     * closes the album list.
     */
    class AlbumItemClickListener implements AdapterView.OnItemClickListener {
        final ArrayList<PhotoData> photos;
        final AlertDialog dialog;

        AlbumItemClickListener(ArrayList<PhotoData> photosInput, AlertDialog dialogInput) {
            photos = photosInput;
            dialog = dialogInput;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            showMoveCopyOptions(photos,position);
            dialog.dismiss();
        }
    }

    /**
     * Cancels the move dialog; it is bound to the text relabelled "Cancel" in showMoveDialog.
     */
    class CancelClickListener implements View.OnClickListener {
        final AlertDialog dialog;
        CancelClickListener(AlertDialog dialogInput) {
            dialog = dialogInput;
        }
        @Override
        public void onClick(View v) {
            dialog.cancel();
        }
    }


    /**
     * Method to move or copy file data
     * @param photos as arraylist
     * @param id  as int value
     */
    public void showMoveCopyOptions(final ArrayList<PhotoData> photos, final int id){
        // targetDir follows the same rule as in SaveAlbumListener: a path that is not a directory
        // gives its parent, an empty directory gives itself, and a directory with files leaves
        // targetDir unchanged. A Move / Copy / Cancel list is then shown, handled by
        // MoveCopyListener for the same album index.
        File file = new File(albums.get(id).getAlbumPath());
        if(!file.isDirectory()) {
            targetDir = file.getParent().toString();
        } else if(file.listFiles().length==0) {
            targetDir = file.getPath().toString();
        }
        List<String> type = new ArrayList<String>();
        type.add("Move");
        type.add("Copy");
        type.add("Cancel");
        CharSequence[] options = type.toArray(new String[type.size()]);

        AlertDialog.Builder alert = new AlertDialog.Builder(AlbumPhotoListActivity.this);
        alert.setItems(options,new MoveCopyListener(photos,id));
        alert.create().show();
    }

    /**
     * Item 0 moves and item 1 copies, each packing {selected list, album path, move flag, album
     * name} in the order MoveTask unpacks them; item 2 only cancels. An empty selection shows the
     * hint toast instead of starting a task.
     */
    class MoveCopyListener implements DialogInterface.OnClickListener {

        final ArrayList<PhotoData> photos;
        final int id;

        MoveCopyListener(ArrayList<PhotoData> photosInput, int idInput) {
            photos = photosInput;
            id = idInput;
        }

        @Override
        public void onClick(DialogInterface dialog, int item) {
            if(item==0){
                Object[] fileObj = {photos, albums.get(id).getAlbumPath(), true, albums.get(id).getAlbumName()};
                if(photos.size()>0) {
                    new MoveTask().execute(fileObj);
                }else {
                    Toast.makeText(getApplicationContext(), "Please select at least one photo/video first!..",Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();

            }
            else if(item==1){
                Object[] fileObj = {photos, albums.get(id).getAlbumPath(), false, albums.get(id).getAlbumName()};
                if(photos.size()>0) {
                    new MoveTask().execute(fileObj);
                }else {
                    Toast.makeText(getApplicationContext(), "Please select at least one photo/video first!..",Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();

            }
            else if(item==2){
                dialog.cancel();
            }
        }
    }

    /**
     * Method for copying file data from source to destination
     * @param sourceFile path as file
     * @param destinationFile path as file
     * @return true if data copied successfully
     * @throws IOException
     */
    private boolean copyFile(File sourceFile, File destinationFile) throws IOException {
        // Streams the source into the destination in 1 KB chunks, replacing any content already at
        // the destination, and returns true after a full copy. It returns false without touching
        // either file when both share the same absolute path; I/O errors propagate to the caller.
        boolean status = false;
        if (!sourceFile.getAbsolutePath().toString().equals(destinationFile.getAbsolutePath().toString())) {
            InputStream in = new FileInputStream(sourceFile);
            OutputStream out = new FileOutputStream(destinationFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            status = true;
        }
        return status;
    }

    /**
     * Moves or copies the selected files into targetDir, keeping MediaStore and the JSON lists in
     * step, then rescans and reloads. Its parameters arrive as one Object array built by
     * MoveCopyListener.
     */
    public class MoveTask extends AsyncTask<Object, String, String> {

        ArrayList<PhotoData> photos;
        String targetPath;
        boolean moveMode;
        String albumName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                progressDialog.setMessage("Move photos/videos... ");
                progressDialog.show();
            } catch(Exception e2) {}
        }

        @Override
        protected String doInBackground(Object... params) {
            return moveFiles(params);
        }

        @Override
        protected void onPostExecute(String result) {
            finishMove(result);
        }

        /**
         * Unpacks the list, album path, move flag and album name in that order. Each destination
         * is targetDir plus the source file name, so "/a/b.jpg" into "/x" gives "/x/b.jpg", and
         * this overwrites the album path held in targetPath. Moves go through moveImageFile or
         * moveVideoFile; copies call copyFile and, only when it returns true, insert a MediaStore
         * row for the new file and add a JSON entry through addImageEntries or addVideoEntries.
         */
        protected String moveFiles(Object... params) {
            photos = (ArrayList<PhotoData>) params[0];
            targetPath = (String) params[1];
            moveMode = (boolean) params[2];
            albumName = (String) params[3];

            for(int i = 0; i < photos.size(); i++) {
                boolean status = false;
                File fromFile = new File(photos.get(i).getImagePath());

                targetPath = targetDir.toString()+"/"+fromFile.getName();
                File toFile = new File(targetPath);

                if(moveMode) {
                    if(photos.get(i).getAlbumType().equals("0")) {
                        moveImageFile(fromFile, toFile,"",0);
                    } else {
                        long duration = photos.get(i).getDurationMillis();
                        moveVideoFile(fromFile, toFile, duration, 0);
                    }
                } else {
                    try {
                        status = copyFile(fromFile, toFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (status) {
                        if (photos.get(i).getAlbumType().equals("0")) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, toFile.getPath());
                            // DATE_TAKEN comes from the new file's modification time, so the copy
                            // carries the time it was written rather than the original's.
                            values.put(MediaStore.Images.Media.DATE_TAKEN, toFile.lastModified());
                            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            getContentResolver().notifyChange(
                                    Uri.parse("file://" + toFile.getPath()), null);
                            // addImageEntries looks the new path up in MediaStore, so it relies on
                            // the row inserted just above.
                            addImageEntries(toFile.getPath(), fromFile.getPath());
                        } else {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Video.Media.DATA, toFile.getPath());
                            values.put(MediaStore.Video.Media.DATE_TAKEN, toFile.lastModified());
                            values.put(MediaStore.Video.Media.DURATION, photos.get(i).getDurationMillis());
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            getContentResolver().notifyChange(
                                    Uri.parse("file://" + toFile.getPath()), null);

                            addVideoEntries(toFile.getPath(), fromFile.getPath());
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Rescans storage, reloads the grid and shows a toast naming the album. Moved items leave
         * this album because the sync methods remove them from intentPhotos, while copies stay.
         */
        protected void finishMove(String result) {
            try{
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            } catch(Exception e) {}
            scanMediaStorage();
            initViews();

            if(moveMode) {
                Toast.makeText(AlbumPhotoListActivity.this, "Photos/videos moved to " + albumName, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AlbumPhotoListActivity.this, "Photos/videos Copied to " + albumName, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing when source and target are the same path. A plain rename is tried first; when
     * it fails, for example across storage volumes, the file is copied and the source deleted, and
     * an IOException during the copy returns before MediaStore or the source are touched. In both
     * paths the old video row is deleted and a new one inserted with the target path, its
     * modification time and the given duration, then syncVideoEntries moves the JSON entry to the
     * new path.
     */
    public void moveVideoFile(File sourceFile, File targetFile, long duration, int count) {

        if(!sourceFile.equals(targetFile)) {
            boolean renamed = sourceFile.renameTo(targetFile);
            if (renamed) {
                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{sourceFile.getPath()});
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, targetFile.getPath());
                values.put(MediaStore.Video.Media.DATE_TAKEN, targetFile.lastModified());
                values.put(MediaStore.Video.Media.DURATION, duration);
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                getContentResolver().notifyChange(Uri.parse("file://" + targetFile.getPath()), null);
            } else {
                try {
                    copyFile(sourceFile, targetFile);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return;
                }
                getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{sourceFile.getPath()});

                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, targetFile.getPath());
                values.put(MediaStore.Video.Media.DATE_TAKEN, targetFile.lastModified());
                values.put(MediaStore.Video.Media.DURATION, duration);
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                getContentResolver().notifyChange(Uri.parse("file://" + targetFile.getPath()), null);

                sourceFile.delete();
            }
            syncVideoEntries(targetFile.getPath(), sourceFile.getPath());
        }
    }

    /**
     * Used after a copy: queries MediaStore for the row of the new path and, for each row, builds
     * an image entry and appends it to the stored image list when that list holds an entry for
     * oldPath, taking over that entry's rotation. The original entry stays, so a copy ends with
     * both. The list is saved once after the loop, and only if it was loaded.
     */
    public void addImageEntries(String targetPath, String oldPath) {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.ORIENTATION
                },
                MediaStore.Images.Media.DATA + "=?", new String[]{targetPath},
                null);
        if (cursor != null) {
            int folderColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int folderIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int titleColumn = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            int rotateColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            // Stays null when the stored JSON is empty or the query returns no rows; the store is
            // then left as it is.
            ArrayList<PhotoData> videoList = null;
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String addedTime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String title = cursor.getString(titleColumn);
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {
                    PhotoData data = new PhotoData();
                    data.setImagePath(imagePath);
                    data.setImageName(title);
                    data.setCreatedDate(timestamp);
                    data.setAddedDate(addedTime);
                    data.setAlbumName(cursor.getString(folderColumn));
                    data.setAlbumId(cursor.getString(folderIdColumn));
                    data.setAlbumType("0");
                    data.setResolution("");

                    if (!AlbumJsonStore.getImageList(getApplicationContext()).equals("")) {
                        videoList = gson.fromJson(AlbumJsonStore.getImageList(getApplicationContext()), listType);
                        PhotoData photoData = new PhotoData();
                        photoData.setImagePath(oldPath);

                        if (videoList.contains(photoData)) {
                            if (videoList.indexOf(photoData) != -1) {
                                int rotation = videoList.indexOf(photoData);
                                data.setRotate(videoList.get(rotation).getRotate());
                                videoList.add(data);
                            }
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if (videoList != null)
                AlbumJsonStore.setImageList(getApplicationContext(), gson.toJson(videoList));
            cursor.close();
        }
    }

    /**
     * Video counterpart of addImageEntries: the new entry gets rotation 0 and the resolution from
     * MediaStore, and is appended only when the stored video list holds an entry for oldPath.
     */
    public void addVideoEntries(String targetPath, String oldPath) {
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DATE_TAKEN,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.RESOLUTION
                },
                MediaStore.Video.Media.DATA + "=?", new String[]{targetPath},
                null);
        if (cursor != null) {
            int folderColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int folderIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            int titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int resolutionColumn = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            ArrayList<PhotoData> videoList = null;
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                String addedTime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                String title = cursor.getString(titleColumn);
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                try {
                    PhotoData data = new PhotoData();
                    data.setImagePath(imagePath);
                    data.setImageName(title);
                    data.setCreatedDate(timestamp);
                    data.setAddedDate(addedTime);
                    data.setAlbumName(cursor.getString(folderColumn));
                    data.setAlbumId(cursor.getString(folderIdColumn));
                    data.setAlbumType("1");
                    data.setRotate(0);
                    data.setResolution(cursor.getString(resolutionColumn));

                    if (!AlbumJsonStore.getVideoList(getApplicationContext()).equals("")) {
                        videoList = gson.fromJson(AlbumJsonStore.getVideoList(getApplicationContext()), listType);
                        PhotoData photoData = new PhotoData();
                        photoData.setImagePath(oldPath);

                        if (videoList.contains(photoData)) {
                            if (videoList.indexOf(photoData) != -1) {
                                int position = videoList.indexOf(photoData);
                                videoList.add(data);
                            }
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if (videoList != null)
                AlbumJsonStore.setVideoList(getApplicationContext(), gson.toJson(videoList));
            cursor.close();
        }
    }

    /**
     * Used after a move: builds a video entry for the new path from MediaStore and puts it at the
     * index of the oldPath entry in the stored video list, so the list keeps its order. The old
     * path is also removed from intentPhotos whenever MediaStore returned a row, even if the JSON
     * list had no entry for it.
     */
    public void syncVideoEntries(String targetPath, String oldPath) {
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DATE_TAKEN,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.RESOLUTION
                },
                MediaStore.Video.Media.DATA + "=?", new String[]{targetPath},
                null);
        if (cursor != null) {
            int folderColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int folderIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
            int titleColumn = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int resolutionColumn = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            ArrayList<PhotoData> videoList = null;
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                String addedTime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                String title = cursor.getString(titleColumn);
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                try {
                    PhotoData data = new PhotoData();
                    data.setImagePath(imagePath);
                    data.setImageName(title);
                    data.setCreatedDate(timestamp);
                    data.setAddedDate(addedTime);
                    data.setAlbumName(cursor.getString(folderColumn));
                    data.setAlbumId(cursor.getString(folderIdColumn));
                    data.setAlbumType("1");
                    data.setRotate(0);
                    data.setResolution(cursor.getString(resolutionColumn));

                    PhotoData fileData = new PhotoData();
                    fileData.setImagePath(oldPath);

                    if (!AlbumJsonStore.getVideoList(getApplicationContext()).equals("")) {
                        videoList = gson.fromJson(AlbumJsonStore.getVideoList(getApplicationContext()), listType);

                        if (videoList.contains(fileData)) {
                            if (videoList.indexOf(fileData) != -1) {
                                int index = videoList.indexOf(fileData);
                                videoList.remove(index);
                                videoList.add(index, data);
                            }
                        }
                    }
                    // Removing the old path from intentPhotos makes the moved video drop out of
                    // this album on reload.
                    if (intentPhotos.contains(fileData)) {
                        int index = intentPhotos.indexOf(fileData);
                        intentPhotos.remove(index);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if (videoList != null)
                AlbumJsonStore.setVideoList(getApplicationContext(), gson.toJson(videoList));
            cursor.close();
        }
    }

    /**
     * Image counterpart of moveVideoFile: the same rename-then-copy fallback and MediaStore update
     * without a duration, followed by syncImageEntries.
     */
    public void moveImageFile(File sourceFile, File targetFile, String parentPath, int count) {
        if(!sourceFile.equals(targetFile)) {
            boolean renamed = sourceFile.renameTo(targetFile);
            if (renamed) {
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{sourceFile.getPath()});

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, targetFile.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, targetFile.lastModified());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                getContentResolver().notifyChange(Uri.parse("file://" + targetFile.getPath()), null);
            } else {
                try {
                    copyFile(sourceFile, targetFile);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return;
                }

                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{sourceFile.getPath()});
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, targetFile.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, targetFile.lastModified());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                getContentResolver().notifyChange(Uri.parse("file://" + targetFile.getPath()), null);

                sourceFile.delete();
            }

            syncImageEntries(targetFile.getPath(), sourceFile.getPath());
        }
    }

    /**
     * Image counterpart of syncVideoEntries; the replacement entry keeps the rotation stored on
     * the old JSON entry, and the old path is dropped from intentPhotos.
     */
    public void syncImageEntries(String targetPath, String oldPath) {
        ArrayList<PhotoData> videoList = null;
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.ORIENTATION
                },
                MediaStore.Images.Media.DATA + "=?", new String[]{targetPath},
                null);
        if (cursor != null) {
            int folderColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int folderIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int titleColumn = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
            int rotateColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String timestamp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String addedTime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String title = cursor.getString(titleColumn);
                String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {
                    PhotoData data = new PhotoData();
                    data.setImagePath(imagePath);
                    data.setImageName(title);
                    data.setCreatedDate(timestamp);
                    data.setAddedDate(addedTime);
                    data.setAlbumName(cursor.getString(folderColumn));
                    data.setAlbumId(cursor.getString(folderIdColumn));
                    data.setAlbumType("0");
                    data.setResolution("");

                    PhotoData fileData = new PhotoData();
                    fileData.setImagePath(oldPath);

                    if (!AlbumJsonStore.getImageList(getApplicationContext()).equals("")) {
                        videoList = gson.fromJson(AlbumJsonStore.getImageList(getApplicationContext()), listType);

                        if (videoList.contains(fileData)) {
                            if (videoList.indexOf(fileData) != -1) {
                                int index = videoList.indexOf(fileData);
                                data.setRotate(videoList.get(index).getRotate());
                                videoList.remove(index);
                                videoList.add(index, data);
                            }
                        }
                    }
                    if (intentPhotos.contains(fileData)) {
                        int index = intentPhotos.indexOf(fileData);
                        intentPhotos.remove(index);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            if (videoList != null)
                AlbumJsonStore.setImageList(getApplicationContext(), gson.toJson(videoList));
            cursor.close();
        }
    }

    /**
     * Lists the device's album folders from AlbumCoverFinder in a dialog; picking one leads to the
     * move/copy choice, and Add Album opens the creation dialog. Of the two bottom texts, one is
     * blanked and the other relabelled Cancel.
     */
    public void showMoveDialog(ArrayList<PhotoData> photos) {
        albums =  new ArrayList<AlbumData>();
        View view = LayoutInflater.from(AlbumPhotoListActivity.this).inflate(R.layout.lout_photomove_dialogue, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(AlbumPhotoListActivity.this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView addAlbumTextView = (TextView)view.findViewById(R.id.tvAddAlbum);
        TextView cancelTextView = (TextView)view.findViewById(R.id.tvCancel);
        TextView okayTextView = (TextView)view.findViewById(R.id.tvOkay);

        albumListView = (ListView)view.findViewById(R.id.listAlbum);
        albumListAdapter = new AlbumAdapter2(AlbumPhotoListActivity.this);
        albumListView.setAdapter(albumListAdapter);
        cancelTextView.setText("");
        okayTextView.setText("Cancel");
        okayTextView.setTextColor(getResources().getColor(R.color.tabsScrollColor));
        AlbumCoverFinder albumCoverFinder = new AlbumCoverFinder();
        // albums is replaced before the adapter is filled, and the positions clicked later index
        // into this same list.
        albums = albumCoverFinder.getFolders(AlbumPhotoListActivity.this);
        albumListAdapter.setAlbums(albums, "");

        albumListView.setOnItemClickListener(new AlbumItemClickListener(photos, dialog));
        addAlbumTextView.setOnClickListener(new AddAlbumClickListener());

        okayTextView.setOnClickListener(new CancelClickListener(dialog));

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The size is applied after show(); a 1080x1920 screen gives 864 wide by 1344 tall.
        int height = (int)(displayMetrics.heightPixels*0.70);
        int width = (int)(displayMetrics.widthPixels*0.80);
        dialog.getWindow().setLayout( width, height);
    }

    /**
     * Creates photoDirectory and any missing parents when it is not already a directory; a failure
     * is only printed.
     */
    public void ensureDirectory() {
        File file = new File(photoDirectory);
        if( file.exists() && file.isDirectory() ){
            System.out.println("Directory exist");
        } else {
           try {
               file.mkdirs();
           } catch(Exception e) {
               e.printStackTrace();
           }
        }
    }

    /**
     * Moves the selected files into photoDirectory and shifts their JSON entries from the image or
     * video list to the hidden list, removing their MediaStore rows and intentPhotos entries, then
     * rescans and reloads.
     */
    public class HideTask extends AsyncTask<Void, String, Void> {

        ArrayList<PhotoData> photos;

        public HideTask(ArrayList<PhotoData> hiddenPhotos) {
            this.photos = hiddenPhotos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(AlbumPhotoListActivity.this);
                progressDialog.setMessage("Hide photos/Videos... ");
                progressDialog.show();
            } catch(Exception e2) {}
        }

        @Override
        protected Void doInBackground(Void... params) {
            return hideFiles(params);
        }

        @Override
        protected void onProgressUpdate(String... msg) {
            updateHideProgress(msg);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishHide(result);
        }

        /**
         * The hidden list is loaded once and saved after each entry is added, while the image or
         * video list is reloaded for each item. Rename is tried first; if it fails the file is
         * copied and the original deleted, and an IOException skips that item. An entry is moved
         * to the hidden list only when the image or video list holds one for the path, with
         * duration, dates, album, resolution and rotation copied from it.
         */
        protected Void hideFiles(Void... params) {

            int totalCount = photos.size();
            int count = 0;
            Type hiddenListType = new HiddenListToken().getType();
            ArrayList<HiddenPhotoData> hiddenList;
            if (AlbumJsonStore.getHidePhoto(AlbumPhotoListActivity.this).equals("")) {
                hiddenList = new ArrayList<HiddenPhotoData>();
            } else {
                hiddenList = gson.fromJson(AlbumJsonStore.getHidePhoto(AlbumPhotoListActivity.this), hiddenListType);
            }

            for (int i = 0; i < photos.size(); i++) {
                Log.e("old path==>", "" + String.valueOf(photos.get(i)));
                File file1 = new File(photos.get(i).getImagePath());

                // The hidden name is the bare file name, so two files with the same name from
                // different folders map to the same hidden path, and the later one is skipped by
                // the check below.
                File hiddenFile = new File(photoDirectory + file1.getName());
                Log.e("new path==>", "" + photoDirectory + file1.getName());
                // A file of the same name hidden earlier is not overwritten; this one stays shown.
                if (hiddenFile.exists()) continue;
                // File objects do not change after renameTo, so file1.getPath() below still gives
                // the original location, and that is the path recorded in the hidden entry.
                boolean renamed = file1.renameTo(hiddenFile);

                if (photos.get(i).getAlbumType().equals("0")) {
                    ArrayList<PhotoData> currentList;
                    if (AlbumJsonStore.getImageList(getApplicationContext()).equals("")) {
                        currentList = new ArrayList<PhotoData>();
                    } else {
                        currentList = gson.fromJson(AlbumJsonStore.getImageList(getApplicationContext()), listType);
                    }
                    if (renamed) {
                        try {
                            // count rises and progress is published only on the rename path, so
                            // files hidden by copying do not appear in the dialog's count.
                            count++;
                            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file1.getPath()});
                            PhotoData dataImage = new PhotoData();
                            dataImage.setImagePath(photos.get(i).getImagePath());

                            if (currentList.contains(dataImage)) {
                                if (currentList.indexOf(dataImage) != -1) {
                                    int position = currentList.indexOf(dataImage);

                                    HiddenPhotoData hiddenData = new HiddenPhotoData();
                                    hiddenData.setImagePath(file1.getPath());
                                    hiddenData.setImageName(file1.getName());
                                    hiddenData.setDuration(currentList.get(position).getDuration());
                                    hiddenData.setType(currentList.get(position).getAlbumType());
                                    hiddenData.setRotate(currentList.get(position).getRotate());
                                    hiddenData.setAddedDate(currentList.get(position).getAddedDate());
                                    hiddenData.setCreatedDate(currentList.get(position).getCreatedDate());
                                    hiddenData.setDurationMillis(String.valueOf(currentList.get(position).getDurationMillis()));
                                    hiddenData.setAlbumId(currentList.get(position).getAlbumId());
                                    hiddenData.setAlbumName(currentList.get(position).getAlbumName());
                                    hiddenData.setResolution(currentList.get(position).getResolution());
                                    hiddenList.add(hiddenData);

                                    AlbumJsonStore.setHidePhoto(getApplicationContext(), gson.toJson(hiddenList));
                                    currentList.remove(position);
                                }
                                AlbumJsonStore.setImageList(getApplicationContext(), gson.toJson(currentList));
                                if (intentPhotos.contains(dataImage)) {
                                    int index = intentPhotos.indexOf(dataImage);
                                    intentPhotos.remove(index);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        publishProgress(count+"/"+totalCount);

                    } else {
                        try {
                            copyFile(file1, hiddenFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }

                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file1.getPath()});
                        PhotoData dataImage = new PhotoData();
                        dataImage.setImagePath(photos.get(i).getImagePath());

                        if (currentList.contains(dataImage)) {
                            if (currentList.indexOf(dataImage) != -1) {
                                int position = currentList.indexOf(dataImage);

                                HiddenPhotoData hiddenData = new HiddenPhotoData();
                                hiddenData.setImagePath(file1.getPath());
                                hiddenData.setImageName(file1.getName());
                                hiddenData.setDuration(currentList.get(position).getDuration());
                                hiddenData.setType(currentList.get(position).getAlbumType());
                                hiddenData.setRotate(currentList.get(position).getRotate());
                                hiddenData.setAddedDate(currentList.get(position).getAddedDate());
                                hiddenData.setCreatedDate(currentList.get(position).getCreatedDate());
                                hiddenData.setDurationMillis(String.valueOf(currentList.get(position).getDurationMillis()));
                                hiddenData.setAlbumId(currentList.get(position).getAlbumId());
                                hiddenData.setAlbumName(currentList.get(position).getAlbumName());
                                hiddenData.setResolution(currentList.get(position).getResolution());
                                hiddenList.add(hiddenData);

                                AlbumJsonStore.setHidePhoto(getApplicationContext(), gson.toJson(hiddenList));

                                currentList.remove(position);
                            }
                            AlbumJsonStore.setImageList(getApplicationContext(), gson.toJson(currentList));
                            if (intentPhotos.contains(dataImage)) {
                                int index = intentPhotos.indexOf(dataImage);
                                intentPhotos.remove(index);
                            }
                        }
                        // The original is deleted only on the copy path; on the rename path it has
                        // already gone.
                        file1.delete();
                    }
                } else {
                    ArrayList<PhotoData> videoList;
                    if (AlbumJsonStore.getVideoList(getApplicationContext()).equals("")) {
                        videoList = new ArrayList<PhotoData>();
                    } else {
                        videoList = gson.fromJson(AlbumJsonStore.getVideoList(getApplicationContext()), listType);
                    }
                    if (renamed) {
                        try {
                            count++;
                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{file1.getPath()});

                            PhotoData d1 = new PhotoData();
                            d1.setImagePath(photos.get(i).getImagePath());

                            if (videoList.contains(d1)) {
                                if (videoList.indexOf(d1) != -1) {
                                    int position = videoList.indexOf(d1);

                                    HiddenPhotoData videoData = new HiddenPhotoData();
                                    videoData.setImagePath(file1.getPath());
                                    videoData.setImageName(file1.getName());
                                    videoData.setDuration(videoList.get(position).getDuration());
                                    videoData.setType(videoList.get(position).getAlbumType());
                                    videoData.setRotate(videoList.get(position).getRotate());
                                    videoData.setAddedDate(videoList.get(position).getAddedDate());
                                    videoData.setCreatedDate(videoList.get(position).getCreatedDate());
                                    videoData.setDurationMillis(String.valueOf(videoList.get(position).getDurationMillis()));
                                    videoData.setAlbumId(videoList.get(position).getAlbumId());
                                    videoData.setAlbumName(videoList.get(position).getAlbumName());
                                    videoData.setResolution(videoList.get(position).getResolution());
                                    hiddenList.add(videoData);

                                    AlbumJsonStore.setHidePhoto(getApplicationContext(), gson.toJson(hiddenList));

                                    videoList.remove(position);
                                }

                                AlbumJsonStore.setVideoList(getApplicationContext(), gson.toJson(videoList));
                                if (intentPhotos.contains(d1)) {
                                    int index = intentPhotos.indexOf(d1);
                                    intentPhotos.remove(index);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        publishProgress(count+"/"+totalCount);

                    } else {
                        try {
                            copyFile(file1, hiddenFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            continue;
                        }

                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{file1.getPath()});

                        PhotoData d1 = new PhotoData();
                        d1.setImagePath(photos.get(i).getImagePath());

                        if (videoList.contains(d1)) {
                            if (videoList.indexOf(d1) != -1) {
                                int position = videoList.indexOf(d1);

                                HiddenPhotoData videoData = new HiddenPhotoData();
                                videoData.setImagePath(file1.getPath());
                                videoData.setImageName(file1.getName());
                                videoData.setDuration(videoList.get(position).getDuration());
                                videoData.setType(videoList.get(position).getAlbumType());
                                videoData.setRotate(videoList.get(position).getRotate());
                                videoData.setAddedDate(videoList.get(position).getAddedDate());
                                videoData.setCreatedDate(videoList.get(position).getCreatedDate());
                                videoData.setDurationMillis(String.valueOf(videoList.get(position).getDurationMillis()));
                                videoData.setAlbumId(videoList.get(position).getAlbumId());
                                videoData.setAlbumName(videoList.get(position).getAlbumName());
                                videoData.setResolution(videoList.get(position).getResolution());
                                hiddenList.add(videoData);

                                AlbumJsonStore.setHidePhoto(getApplicationContext(), gson.toJson(hiddenList));

                                videoList.remove(position);
                            }

                            AlbumJsonStore.setVideoList(getApplicationContext(), gson.toJson(videoList));
                            if (intentPhotos.contains(d1)) {
                                int index = intentPhotos.indexOf(d1);
                                intentPhotos.remove(index);
                            }
                        }
                        file1.delete();
                    }
                }
            }
            // Same broadcasts as scanMediaStorage, sent from the background thread once every item
            // has been handled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                sendBroadcast(intent);
            } else {
                sendBroadcast(new Intent( Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        /**
         * Gson type for the hidden list of HiddenPhotoData read through
         * AlbumJsonStore.getHidePhoto.
         */
        class HiddenListToken extends TypeToken<List<HiddenPhotoData>> { }

        /**
         * Shows the running count, so "2/5  Hide Photos/Videos... " appears after the second of
         * five renames.
         */
        protected void updateHideProgress(String... msg) {
            super.onProgressUpdate(msg);
            progressDialog.setMessage(""+msg[0]+"  Hide Photos/Videos... ");
        }

        /**
         * initViews reloads from intentPhotos, from which the hidden entries were removed, so they
         * leave the grid.
         */
        protected void finishHide(Void result) {
            super.onPostExecute(result);
            try{
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            catch(Exception e){}
            initViews();
        }
    }

    /**
     * Method for setting onBackPressed.
     */
    @Override
    public void onBackPressed() {
        // Gives the same result as the toolbar back layout: RESULT_OK and then finish.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only RESULT_OK for request 49 from the viewer is handled; when data is present the returned
     * list replaces intentPhotos, and in every such case the grid is reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK) {
            if (requestCode == 49) {
                if(data != null){
                    // The list sent to the viewer held the formatted date strings from loadPhotos;
                    // copying the raw values back from intentPhotos keeps them parseable by
                    // loadPhotos and DateComparator. A returned item with no matching path keeps
                    // the dates it came back with.
                    ArrayList<PhotoData> result = (ArrayList<PhotoData>) data.getSerializableExtra("data");

                    // Items are matched by image path, so each takes back its own dates.
                    for(int j=0;j<result.size();j++) {
                        for (int l = 0; l < intentPhotos.size(); l++) {
                            if (result.get(j).getImagePath().equals(intentPhotos.get(l).getImagePath())) {
                                result.get(j).setCreatedDate(intentPhotos.get(l).getCreatedDate());
                                result.get(j).setAddedDate(intentPhotos.get(l).getAddedDate());
                            }
                        }
                    }
                    intentPhotos = result;
                }
                initViews();
            }
        }
    }

    /**
     * cancel(true) also interrupts the background thread, and a cancelled AsyncTask calls
     * onCancelled instead of onPostExecute, so showLoadedPhotos does not touch the destroyed
     * views.
     */
    @Override
    public void onDestroy() {
        if(loadTask != null &&loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);

        }
        super.onDestroy();
    }

}
