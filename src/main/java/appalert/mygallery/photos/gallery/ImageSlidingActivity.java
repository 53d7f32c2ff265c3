/*
 * A full-screen viewer that pages through a list of PhotoData passed in the launching intent. It
 * has a thumbnail strip and toolbar actions to share, rotate, move or copy, delete, rename, crop,
 * edit, set as wallpaper, show details and run a slideshow. Most changes touch three places: the
 * file on disk, the MediaStore row for its path, and JSON lists of image and video entries kept
 * through AlbumJsonStore, which are parsed with Gson, changed and written back whole. The
 * in-memory items list is the shared state that the pager, the thumbnail adapter and the actions
 * index into, so actions that remove an entry re-set the pager adapter and pick a neighbouring
 * page, and finish when the list empties. Album type "0" marks images and any other value is
 * handled as video.
 */
package appalert.mygallery.photos.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AdError;
import unnamed.AdEvent;
import unnamed.AdListener;
import unnamed.AdSize;
import unnamed.AlbumAdapter2;
import unnamed.AlbumCoverFinder;
import unnamed.AlbumData;
import unnamed.AlbumJsonStore;
import unnamed.BannerAd;
import unnamed.BaseActivity;
import unnamed.ImagePagerAdapter;
import unnamed.InterstitialAd;
import unnamed.IntSettingsStore;
import unnamed.PhotoData;

/**
 * Expects the launching intent to hold a non-empty serializable list of PhotoData under "arrylist"
 * and a start index under "position". initViews indexes that list at once, so an absent or empty
 * list, or an index past its end, throws before the screen is usable. Later actions work on the
 * page the ViewPager shows when they run.
 */
public class ImageSlidingActivity extends BaseActivity {

    /**
     * Passed to requestWindowFeature in onCreate to drop the title bar for the full-screen viewer.
     */
    final int windowFeature = Window.FEATURE_NO_TITLE;
    /**
     * The thumbnail strip, toolbar, bottom bar and back button are static, so each holds the view
     * of whichever instance last ran initViews. The details action hides the first three, and
     * request 11 in onActivityResult shows them again.
     */
    public static Gallery gallery;
    public static RelativeLayout toolbar;
    public static LinearLayout bottomLayout;

    public static ImageView backButton;
    LinearLayout shareLayout, moveLayout, deleteLayout;
    LinearLayout rotateLayout;
    TextView settingText, titleText;
    ViewPager pager;

    /**
     * Destination path that MoveConfirmListener builds from albumPath plus the source file name.
     * The move branch compares it with the source path and does nothing when they match.
     */
    String targetPath;
    /**
     * Start page index from the intent, defaulting to 0. LoadGalleryTask reads it later to select
     * the matching thumbnail.
     */
    int position;
    /**
     * Rotation in degrees of the page on screen, one of 0, 90, 180 or 270 when rotateItem sets it.
     * setTitle reloads it from the item on every page change, and RotateClickListener passes it
     * back into rotateItem as the value to advance.
     */
    int rotation;

    ImageAdapter galleryAdapter;
    ImagePagerAdapter imagePagerAdapter;
    /**
     * The list that views and actions index into. Both adapters are built over it, delete and move
     * remove from it, rename and edit change paths in it, and it is returned to the caller as the
     * "data" extra.
     */
    ArrayList<PhotoData> items;
    /**
     * slideshowRunning picks the Start or Stop title in the popup menu and is cleared by
     * SlideshowRunnable at the last page. moveMode is true when the move dialog is opened from the
     * bottom bar and false when it is opened from the Copy menu item.
     */
    boolean slideshowRunning = false, moveMode = false;
    /**
     * Replaced on each slideshow start. Stopping removes every pending callback and message posted
     * to it, which ends the chain of SlideshowRunnable posts.
     */
    Handler slideshowHandler;
    /**
     * Album name shown in the move or copy toast. It is set from the caller, then overwritten by
     * an album row tap or by creating a new album.
     */
    String selectedAlbum;
    /**
     * Folder that a move or copy writes into. showMoveDialog starts it at the source file's own
     * folder, and album taps or a new album change it, so confirming with no change targets the
     * current folder.
     */
    String albumPath;
    ArrayList<AlbumData> albums;
    AlbumAdapter2 albumAdapter;
    ListView albumList;
    /**
     * Shared Gson instance and list type that deleteItem, the record helpers and
     * RenameConfirmListener use to turn the JSON lists from AlbumJsonStore into
     * ArrayList<PhotoData> and back.
     */
    Gson gson = new Gson();
    Type itemListType = new ItemListTypeTokenAlt().getType();
    /**
     * Scratch list shared by deleteItem and RenameConfirmListener. Each refills it from the stored
     * JSON before use, so no value carries over between calls.
     */
    ArrayList<PhotoData> tempItems = null;
    private BannerAd bannerAd;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, which is why this
        // call comes right after super.onCreate.
        requestWindowFeature(windowFeature);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_imagesliding);
        Log.i("Imagesliding==>", "oncreate-- ");
        // View lookup, adapter setup and listener wiring all run in initViews, after the layout is
        // set so that findViewById can find the views.
        initViews();
    }

    private void loadInterstitial() {
        // Creates a fresh interstitial and starts loading it. This runs once at setup and again
        // after each ad is closed, so a loaded ad may be ready for the next thumbnail tap.
        interstitialAd = new InterstitialAd(this, getString(R.string.inst_placement));
        interstitialAd.load();
    }

    public void initViews() {

        loadInterstitial();

        gallery = (Gallery) findViewById(R.id.gallery1);

        // Any exception while creating, attaching or loading the banner is caught and dropped, so
        // the viewer still opens without it.
        try {
            bannerAd = new BannerAd(this, getString(R.string.banner_placement), AdSize.BANNER);
            ((LinearLayout)findViewById(R.id.adView)).addView(bannerAd);
            bannerAd.load();
        } catch (Exception e) {
        }

        // Defaults to 0, but it must be a valid index into items, because items.get(position) runs
        // a few lines below.
        position = getIntent().getIntExtra("position", 0);
        Log.i("Imagesliding==>", "position-- " + position);
        backButton = (ImageView) findViewById(R.id.back);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        bottomLayout = (LinearLayout) findViewById(R.id.loutBottom);
        shareLayout = (LinearLayout) findViewById(R.id.lout_share);
        rotateLayout = (LinearLayout) findViewById(R.id.lout_rotate);
        moveLayout = (LinearLayout) findViewById(R.id.lout_move);
        deleteLayout = (LinearLayout) findViewById(R.id.lout_delete);
        settingText = (TextView) findViewById(R.id.lout_setting);
        titleText = (TextView) findViewById(R.id.title);
        // The pager adapter is built on this same list reference. Later code changes items and
        // then re-sets the adapter to show the change.
        items = (ArrayList<PhotoData>) getIntent().getSerializableExtra("arrylist");
        pager = (ViewPager) findViewById(R.id.pager);
        imagePagerAdapter = new ImagePagerAdapter(this, items);
        pager.setAdapter(imagePagerAdapter);
        // The pager moves to the start page before PageChangeListener is attached. For that reason
        // the title and the rotate button for the first page are set by the explicit calls below.
        pager.setCurrentItem(position);
        setTitle(position);
        // Rotate is offered only for album type "0", the type the record helpers assign to
        // MediaStore images. For any other type the button is removed from the layout.
        if (items.get(position).getAlbumType().equals("0"))
            rotateLayout.setVisibility(View.VISIBLE);
        else
            rotateLayout.setVisibility(View.GONE);
        pager.addOnPageChangeListener(new PageChangeListener());
        setClickListeners();
        gallery.setSpacing(2);
        // The thumbnail adapter is created in the task's background step and attached in
        // onPostExecute, which also selects the start thumbnail.
        new LoadGalleryTask().execute();
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int i,
                                    long arg3) {

                // When an interstitial is ready, the page jump waits until the ad is closed, and
                // the listener captures the clicked index i for that. The close handler also
                // starts loading the next ad.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdOpened(AdEvent adEvent) {

                        }

                        @Override
                        public void onAdLoaded(AdEvent adEvent) {

                        }

                        @Override
                        public void onAdLeftApplication(AdEvent adEvent) {

                        }

                        @Override
                        public void onAdFailedToLoad(AdEvent adEvent, AdError adError) {

                        }

                        @Override
                        public void onAdClosed(AdEvent adEvent) {
                            loadInterstitial();
                            pager.setCurrentItem(i);
                            Log.i("===>", i + "");
                        }
                    });
                    interstitialAd.show();
                } else {
                    pager.setCurrentItem(i);
                    Log.i("===>", i + "");
                }

            }
        });
    }

    /**
     * Wires the toolbar and bottom bar controls. The item-based listeners read
     * pager.getCurrentItem() when clicked, so they act on the page on screen at that moment.
     */
    public void setClickListeners() {
        backButton.setOnClickListener(new BackClickListener());
        shareLayout.setOnClickListener(new ShareClickListener());
        rotateLayout.setOnClickListener(new RotateClickListener());
        moveLayout.setOnClickListener(new MoveClickListener());
        deleteLayout.setOnClickListener(new DeleteClickListener());
        settingText.setOnClickListener(new MenuButtonClickListener());

    }

    @Override
    public void setTitle(int position) {
        rotation = items.get(position).getRotate();
        titleText.setText(new File(items.get(position).getImagePath()).getName());
    }

    private void shareItem(String imagePath, int position) {
        Intent shareItemIntent = new Intent(Intent.ACTION_SEND);
        if (items.get(position).getAlbumType().equals("0"))
            shareItemIntent.setType("image/*");
        else
            shareItemIntent.setType("video/*");
        shareItemIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        startActivity(Intent.createChooser(shareItemIntent, "Share Image!"));

    }

    /**
     * Advances the rotation a quarter turn: 0 to 90, 90 to 180, 180 to 270 and 270 back to 0,
     * while any other input leaves this.rotation as it was. The new angle is saved to the stored
     * image list and copied onto the current item, then the pager is rebuilt so the page redraws.
     */
    public void rotateItem(int rotation, int position) {
        switch (rotation) {
            case 0:
                this.rotation = 90;
                break;
            case 90:
                this.rotation = 180;
                break;
            case 180:
                this.rotation = 270;
                break;
            case 270:
                this.rotation = 0;
                break;
        }
        // Loads the stored image list. An empty stored string starts a new empty list instead of
        // being parsed.
        ArrayList<PhotoData> tempItems = null;
        Gson gson = new Gson();
        Type itemListType =
                new ItemListTypeToken().getType();
        if (AlbumJsonStore.getImageList(getApplicationContext()).equals("")) {
            tempItems = new ArrayList<PhotoData>();
        } else {
            tempItems = gson.fromJson(AlbumJsonStore.getImageList(getApplicationContext()), itemListType);
        }
        // The probe carries only the image path, so finding an existing entry relies on
        // PhotoData's equals. With no match, a new entry holding just the path and angle is
        // appended; with a match, only the stored entry's angle changes.
        PhotoData photoData = new PhotoData();
        photoData.setImagePath(items.get(position).getImagePath());
        if (!tempItems.contains(photoData)) {
            photoData.setRotate(this.rotation);
            tempItems.add(photoData);
        } else {
            if (tempItems.indexOf(photoData) != -1) {
                tempItems.get(tempItems.indexOf(photoData)).setRotate(this.rotation);
            }
        }
        // The whole list is written back each time, so the stored JSON always holds the complete
        // list.
        AlbumJsonStore.setImageList(getApplicationContext(), gson.toJson(tempItems));
        Log.i("rotation==>", this.rotation + "");
        // Updates the in-memory item as well, so setTitle and the pager see the new angle without
        // reading the store again.
        items.get(pager.getCurrentItem()).setRotate(this.rotation);
        // Setting the same adapter again makes the ViewPager drop and rebuild its pages and resets
        // the selection, which is why setCurrentItem follows.
        pager.setAdapter(imagePagerAdapter);
        pager.setCurrentItem(position);

    }

    /**
     * Deletes one item in four steps: the MediaStore row for the path, the entry in the stored
     * image or video list chosen by album type, the file itself, and the entry in items. It then
     * picks the page to show, or finishes when nothing is left.
     */
    public void deleteItem(String imagePath, int position) {

        File file = new File(imagePath);
        if (items.get(position).getAlbumType().equals("0")) {
            if (AlbumJsonStore.getImageList(getApplicationContext()).equals("")) {
                tempItems = new ArrayList<PhotoData>();
            } else {
                tempItems = gson.fromJson(AlbumJsonStore.getImageList(getApplicationContext()), itemListType);
            }
            // MediaStore rows are matched on their DATA column, which holds the file path.
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.ImageColumns.DATA + "=?", new String[]{file.getPath()});
            PhotoData photoData = new PhotoData();
            photoData.setImagePath(imagePath);
            // The stored list is rewritten only when it held a matching entry; otherwise it is
            // left untouched.
            if (tempItems.contains(photoData)) {
                if (tempItems.indexOf(photoData) != -1)
                    tempItems.remove(tempItems.indexOf(photoData));
                AlbumJsonStore.setImageList(getApplicationContext(), gson.toJson(tempItems));
            }
        } else {
            // Items of other types use the stored video list and the video MediaStore table, with
            // the same path-only probe.
            if (AlbumJsonStore.getVideoList(getApplicationContext()).equals("")) {
                tempItems = new ArrayList<PhotoData>();
            } else {
                tempItems = gson.fromJson(AlbumJsonStore.getVideoList(getApplicationContext()), itemListType);
            }
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.ImageColumns.DATA + "=?", new String[]{file.getPath()});
            PhotoData photoData = new PhotoData();
            photoData.setImagePath(imagePath);
            if (tempItems.contains(photoData)) {
                if (tempItems.indexOf(photoData) != -1)
                    tempItems.remove(tempItems.indexOf(photoData));
                AlbumJsonStore.setVideoList(getApplicationContext(), gson.toJson(tempItems));
            }
        }

        // The file is deleted after its MediaStore row is removed, and then scanMedia asks the
        // media scanner to rescan external storage.
        file.delete();
        scanMedia();
        // position must still be valid here. items shrinks by one, and later pages shift down by
        // one index.
        items.remove(position);

        // Picks the page to show after removal. With 5 items, deleting index 4 leaves 4, so
        // position equals the new size and index 3 is shown. Deleting index 2 keeps index 2, which
        // now holds the item that followed. Deleting the only item empties the list, and the
        // activity finishes and returns the empty list as "data".
        if (items.size() > 0 && position == items.size()) {
            pager.setAdapter(imagePagerAdapter);
            pager.setCurrentItem(position - 1);
            titleText.setText(items.get(position - 1).getImageName());
        } else if (items.size() > 0 && position != items.size()) {
            pager.setAdapter(imagePagerAdapter);
            pager.setCurrentItem(position);
            titleText.setText(items.get(position).getImageName());
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("data", items);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

        Toast.makeText(getApplicationContext(), "photo/video deleted", Toast.LENGTH_SHORT).show();

    }

    /**
     * Asks the system media scanner to rescan the external storage root. On KitKat and later this
     * is a scan-file broadcast on that directory; on older releases it is a media-mounted
     * broadcast that triggers a full rescan.
     */
    public void scanMedia() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
            mediaScanIntent.setData(fileUri);
            sendBroadcast(mediaScanIntent);
        } else {
            //scan all
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Schedules the first slideshow step after the stored interval. The interval is multiplied by
     * 1000 to give postDelayed milliseconds, so a setting of 3 waits 3000 ms. The first step shows
     * the start page again, and each later step advances by one.
     */
    public void startSlideshow(int position) {
        slideshowHandler = new Handler();
        slideshowHandler.postDelayed(new SlideshowRunnable(position), IntSettingsStore.getSlideshowInterval(getApplicationContext(),
                "param_valid_slideshow_interval") * 1000);
    }

    /**
     * Builds the overflow menu for the item at position. The slideshow entry's title follows
     * slideshowRunning, and for album type "1" the edit, crop, wallpaper and slideshow entries are
     * hidden. The click handler reads pager.getCurrentItem() again, so it acts on the page on
     * screen when an entry is picked.
     */
    private void showPopupMenu(View imageMenuButton, int position) {

        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(getApplicationContext(), R.style.YourActionBarWidget), imageMenuButton);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
        if (slideshowRunning) {
            popupMenu.getMenu().findItem(R.id.menu_startslideshow).setTitle("Stop slideshow");
        } else {
            popupMenu.getMenu().findItem(R.id.menu_startslideshow).setTitle("Start slideshow");
        }

        if (items.get(position).getAlbumType().equals("1")) {
            popupMenu.getMenu().findItem(R.id.menu_edit).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_crop).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_setwallpaper).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_startslideshow).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                boolean busy = false;

                switch (item.getItemId()) {
                    case R.id.menu_startslideshow:
                        // Toggle: stopping clears every pending post on slideshowHandler, and
                        // starting begins from the current page. The title is flipped here too, so
                        // the open menu item shows the new state.
                        if (slideshowRunning == true) {
                            item.setTitle("Start slideshow");
                            slideshowRunning = false;
                            slideshowHandler.removeCallbacksAndMessages(null);
                        } else {
                            item.setTitle("Stop slideshow");
                            slideshowRunning = true;
                            startSlideshow(pager.getCurrentItem());
                        }
                        busy = true;
                        break;
                    // Request code 50 has no branch in onActivityResult, so no settings result is
                    // read here. The slideshow interval is fetched again on each step.
                    case R.id.menu_setting:
                        Intent intent = new Intent(ImageSlidingActivity.this, SettingActivity.class);
                        startActivityForResult(intent, 50);
                        busy = true;
                        break;
                    case R.id.menu_crop:
                        // The crop activity gets a file Uri built from the current item's path.
                        cropImage(Uri.parse("file://" + items.get(pager.getCurrentItem()).getImagePath()));
                        busy = true;
                        break;
                    case R.id.menu_edit:
                        editImage(items.get(pager.getCurrentItem()).getImagePath());
                        busy = true;
                        break;
                    case R.id.menu_copy:
                        moveMode = false;
                        // Copy uses the same dialog as move, with moveMode false so that
                        // MoveConfirmListener copies instead of moving.
                        showMoveDialog(items.get(pager.getCurrentItem()).getAlbumName(),
                                items.get(pager.getCurrentItem()).getImagePath(), moveMode, pager.getCurrentItem());
                        busy = true;
                        break;
                    case R.id.menu_delete:
                        confirmDelete();
                        busy = true;
                        break;
                    case R.id.menu_rename:
                        // Splits the current path for the rename dialog. For example,
                        // "/x/beach.jpg" gives parent "/x", name "beach.jpg" and extension "jpg",
                        // the text after the last dot.
                        File file = new File(items.get(pager.getCurrentItem()).getImagePath());
                        showRenameDialog(file.getParent(), file.getName(),
                                items.get(pager.getCurrentItem()).getImagePath().substring(
                                        items.get(pager.getCurrentItem()).getImagePath().lastIndexOf(".") + 1),
                                pager.getCurrentItem());
                        busy = true;
                        break;
                    case R.id.menu_setwallpaper:
                        setAsWallpaper(items.get(pager.getCurrentItem()).getImagePath());
                        busy = true;
                        break;
                    // The toolbar, bottom bar and thumbnail strip are hidden before the details
                    // screen opens; onActivityResult shows them again for request 11 with
                    // RESULT_OK. The item's fields go as extras, with rotation taken from the
                    // field last set by setTitle or rotateItem.
                    case R.id.menu_details:
                        toolbar.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        gallery.setVisibility(View.GONE);
                        Intent detailsIntent = new Intent(ImageSlidingActivity.this, ImageDetailActivity.class);
                        detailsIntent.putExtra("imagepath", "" + items.get(pager.getCurrentItem()).getImagePath());
                        detailsIntent.putExtra("rotate", rotation);
                        detailsIntent.putExtra("createdate", items.get(pager.getCurrentItem()).getCreatedDate());
                        detailsIntent.putExtra("addeddate", items.get(pager.getCurrentItem()).getAddedDate());
                        detailsIntent.putExtra("albumtype", items.get(pager.getCurrentItem()).getAlbumType() + "");
                        detailsIntent.putExtra("resolution", items.get(pager.getCurrentItem()).getResolution() + "");
                        startActivityForResult(detailsIntent, 11);
                        busy = true;
                }

                // Handled entries return true to consume the click, and an id that matches no case
                // returns false.
                return busy;
            }
        });
        popupMenu.show();
    }

    /**
     * Launches an external crop activity through the "com.android.camera.action.CROP" action. When
     * no app handles it, the ActivityNotFoundException is caught and a toast is shown.
     */
    private void cropImage(Uri picUri) {
        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 0);
            cropIntent.putExtra("aspectY", 0);
            cropIntent.putExtra("outputX", 200);
            cropIntent.putExtra("outputY", 150);
            // With return-data set, a crop app may send the result back as a bitmap in the "data"
            // extra rather than as a Uri, and request 1 in onActivityResult handles both forms.
            // outputX and outputY ask for a 200 by 150 result.
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, 1);

        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "Whoops - your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens an editor for the file through a chooser, and the read-permission flag lets the chosen
     * app open the Uri. The result comes back as request 500.
     */
    public void editImage(String imagePath) {
        Uri uri = Uri.fromFile(new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, "image/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, null), 500);
    }

    /**
     * Shows the rename dialog with the name field prefilled without its extension.
     * RenameConfirmListener builds the new path from path, the typed name and extension, and
     * updates the item at fileposition.
     */
    public void showRenameDialog(String path, String filename, String extension, int fileposition) {

        Log.e("parent path", path + "");
        Log.e("filename", filename + "");
        Log.e("extension", extension + "");

        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_lout_rename, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(rootView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        TextView tvCancel = (TextView) rootView.findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) rootView.findViewById(R.id.tvSave);
        final EditText etPhotoName = (EditText) rootView.findViewById(R.id.etPhotoName);

        // Prefills only when the first dot comes after at least one character. "beach.jpg" gives
        // "beach", while ".hidden" or a name with no dot leaves the field empty.
        if (filename.indexOf(".") > 0) {
            etPhotoName.setText(filename.substring(0, filename.lastIndexOf(".")));
        }
        tvCancel.setOnClickListener(new RenameCancelListener(alertDialog));
        tvSave.setOnClickListener(new RenameConfirmListener(path, filename, etPhotoName, extension,
                fileposition, alertDialog));
        alertDialog.show();

    }

    /**
     * Hands the image, typed as image/jpg, to apps that accept ACTION_ATTACH_DATA. Request code
     * 200 has no branch in onActivityResult, so its result is not read.
     */
    public void setAsWallpaper(String imagePath) {
        Uri uri = Uri.fromFile(new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uri, "image/jpg");
        intent.putExtra("mimeType", "image/jpg");
        startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
    }

    /**
     * Asks for confirmation before calling deleteItem. The item to delete is read from the pager
     * when Yes is tapped, not when the dialog opens.
     */
    public void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Delete it?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        deleteItem(items.get(pager.getCurrentItem()).getImagePath(), pager.getCurrentItem());
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only RESULT_OK results are handled. Request 11 restores the bars hidden for details, request
     * 1 saves a crop, and request 500 takes an edited image; other codes pass through.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i("ImageSklidingAct==>", resultCode + "--" + requestCode + "--" + intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                toolbar.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                gallery.setVisibility(View.VISIBLE);
            }
            if (requestCode == 1 && intent != null) {
                // No Uri means the crop app returned the bitmap itself in the "data" extra. It is
                // saved as a new PNG next to the current file with flag 0, so the current page
                // keeps showing the original and only a stored record is added.
                if (intent.getData() == null) {
                    Bundle extras = intent.getExtras();
                    Log.i("intent data==>", extras + "");
                    Bitmap thePic = extras.getParcelable("data");

                    File imageFile = new File(items.get(pager.getCurrentItem()).getImagePath());
                    saveBitmap(imageFile.getParent(), imageFile.getName() + "_" + System.currentTimeMillis(), thePic, 0);
                } else {
                    // A Uri means the crop result is a file. Its path is resolved and decoded,
                    // then saved again as a PNG beside it with flag 1, which points the current
                    // item at the saved copy.
                    File file = new File(getPathFromUri(intent.getData()));
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    Log.i("imagefile==>", file.getPath() + "");

                    saveBitmap(file.getParent(), file.getName() + "_" + System.currentTimeMillis(),
                            BitmapFactory.decodeFile(file.getPath(), bmOptions), 1);
                }
            }
            // Edit results need a Uri. If it resolves to the current item's path, a PNG copy of
            // that file is saved and shown. Otherwise the returned path gets a stored record and
            // becomes the current item's path.
            if (requestCode == 500 && intent != null && intent.getData() != null) {
                Log.i("uri==>", intent.getData() + "");
                File file = new File(getPathFromUri(intent.getData()));
                if (file.getPath().equals(items.get(pager.getCurrentItem()).getImagePath())) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    saveBitmap(file.getParent(), file.getName() + "_" + System.currentTimeMillis(),
                            BitmapFactory.decodeFile(file.getPath(), bmOptions), 1);
                } else {
                    addImageRecord(file.getPath());
                    // The index is saved before the adapter is re-set, because re-setting moves
                    // the pager back to the first page.
                    int currentIndex = pager.getCurrentItem();
                    items.get(pager.getCurrentItem()).setImagePath(file.getPath());
                    pager.setAdapter(imagePagerAdapter);
                    pager.setCurrentItem(currentIndex);
                }
            }
        }
    }

    /**
     * Writes thePic as a new PNG in parentPath and registers it in MediaStore and in the stored
     * image list. When currentflag is 1 it also becomes the current item's file. The source file
     * is not changed, so each save adds a file.
     */
    private void saveBitmap(String parentPath, String filename, Bitmap thePic, int currentflag) {
        String fName = null;
        // The base name is cut at the last dot. Callers pass the original name plus "_" and a
        // timestamp, such as "beach.jpg_12345", so the cut gives "beach" and the file becomes
        // "beach_" plus the current millis plus ".png".
        if (filename.indexOf(".") > 0) {
            fName = filename.substring(0, filename.lastIndexOf("."));
        }
        File imageFile = new File(parentPath);
        File finalImage = null;
        // Creates the target folder when it is absent, so the stream below can be opened.
        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }
        finalImage = new File(imageFile, fName + "_" + System.currentTimeMillis() + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(finalImage);

        } catch (FileNotFoundException e1) {
            // If the file cannot be opened, the save stops here and nothing is registered.
            e1.printStackTrace();
            return;
        }

        // PNG is lossless, so the quality value 85 has no effect on the output.
        thePic.compress(Bitmap.CompressFormat.PNG, 85, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // A MediaStore row is inserted with the path and the file's modified time as DATE_TAKEN.
        // Observers of the file Uri are then notified, and the scanner is asked to rescan.
        ContentValues image = new ContentValues();

        image.put(MediaStore.Images.Media.DATA, finalImage.getPath());
        image.put(MediaStore.Images.Media.DATE_TAKEN, finalImage.lastModified());

        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                image);

        getContentResolver().notifyChange(Uri.parse("file://" + finalImage.getPath()), null);
        scanMedia();
        // addImageRecord reads back the row just inserted and appends a full entry to the stored
        // image list.
        addImageRecord(finalImage.getPath());
        // Flag 1 swaps the current item's path to the new file and rebuilds the pager at the same
        // index. Flag 0 leaves the viewer showing the old file.
        if (currentflag == 1) {
            int currentIndex = pager.getCurrentItem();
            items.get(pager.getCurrentItem()).setImagePath(finalImage.getPath());
            pager.setAdapter(imagePagerAdapter);
            pager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Resolves a Uri to a file path. When the resolver returns no cursor it falls back to the
     * Uri's own path; otherwise it reads the DATA column of the first row.
     */
    private String getPathFromUri(Uri contentUri) {

        Cursor cursor = getContentResolver().query(contentUri, null, null, null,
                null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
    }

    /**
     * Shows the album picker used by both move and copy. albumPath starts at the source's own
     * folder and selectedAlbum at its album name; taps and new albums change them, and
     * MoveConfirmListener reads them when OK is tapped. The moveMode and position arguments are
     * fixed into the confirm listener when the dialog opens.
     */
    public void showMoveDialog(String initialAlbum, final String sourcePath, boolean moveMode, final int position) {

        this.selectedAlbum = initialAlbum;
        albums = new ArrayList<AlbumData>();

        View rootView = LayoutInflater.from(this).inflate(R.layout.lout_photomove_dialogue, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(rootView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        TextView tvAddAlbum = (TextView) rootView.findViewById(R.id.tvAddAlbum);
        TextView tvCancel = (TextView) rootView.findViewById(R.id.tvCancel);
        TextView tvOkay = (TextView) rootView.findViewById(R.id.tvOkay);
        albumList = (ListView) rootView.findViewById(R.id.listAlbum);
        albumAdapter = new AlbumAdapter2(this);
        albumList.setAdapter(albumAdapter);

        AlbumCoverFinder albumCoverFinder = new AlbumCoverFinder();
        albumPath = new File(sourcePath).getParent().toString();
        albums = albumCoverFinder.getFolders(getApplicationContext());

        // The adapter receives the current target folder together with the albums, and gets it
        // again after each change.
        albumAdapter.setAlbums(albums, albumPath);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                // Sets the target from the tapped album's path. A path that is not a directory
                // targets its parent folder, an empty directory targets itself, and a non-empty
                // directory leaves albumPath unchanged.
                selectedAlbum = albums.get(position).getAlbumName();
                File file = new File(albums.get(position).getAlbumPath());
                if (!file.isDirectory()) {
                    albumPath = file.getParent().toString();
                } else {
                    if (file.listFiles().length == 0) {
                        albumPath = file.getPath().toString();
                    }
                }
                albumAdapter.setAlbums(albums, albumPath);
            }
        });
        tvAddAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddAlbumDialog();
            }
        });
        tvCancel.setOnClickListener(new MoveCancelListener(alertDialog));
        tvOkay.setOnClickListener(new MoveConfirmListener(sourcePath, moveMode, position, alertDialog));
        // A transparent window background lets the layout's own background show. The dialog is
        // sized to 80% of screen width and 70% of height, so on a 1080 by 1920 screen it is 864 by
        // 1344 pixels.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        alertDialog.getWindow().setLayout((int) (metrics.widthPixels * 0.8), (int) (metrics.heightPixels * 0.7));

    }

    /**
     * After a video copy, appends an entry for the new path built from its MediaStore row, with
     * type "1" and rotation 0. The entry is added only when the stored video list is non-empty and
     * already holds previousPath. The previous entry stays, so the list then has both.
     */
    public void updateVideoRecord(String imagePath, String previousPath) {

        String[] params = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION
        };

        Cursor cursor = getContentResolver().
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, params,
                        MediaStore.Video.Media.DATA + "=?",
                        new String[]{imagePath}, null);

        if (cursor != null) {
            ArrayList<PhotoData> tempItems = null;

            int bucketColumn = cursor.getColumnIndex(
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndex(
                    MediaStore.Video.Media.BUCKET_ID);
            int columnNameColumn = cursor.getColumnIndex(
                    MediaStore.Video.Media.TITLE);
            int columnDurationColumn = cursor.getColumnIndex(
                    MediaStore.Video.Media.DURATION);
            int columnResolutionColumn = cursor.getColumnIndex(
                    MediaStore.Video.Media.RESOLUTION);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                String mediaTitle = cursor.getString(columnNameColumn);
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                try {

                    PhotoData photoData = new PhotoData();
                    photoData.setImagePath(filePath);
                    photoData.setImageName(mediaTitle);
                    photoData.setCreatedDate(dateTaken);
                    photoData.setAddedDate(dateModified);
                    photoData.setAlbumName(cursor.getString(bucketColumn));
                    photoData.setAlbumId(cursor.getString(bucketIdColumn));
                    photoData.setAlbumType("1");
                    photoData.setRotate(0);
                    photoData.setResolution(cursor.getString(columnResolutionColumn));
                    if (!AlbumJsonStore.getVideoList(getApplicationContext()).equals("")) {
                        tempItems = gson.fromJson(AlbumJsonStore.getVideoList(getApplicationContext()), itemListType);
                        PhotoData photoData1 = new PhotoData();
                        photoData1.setImagePath(previousPath);
                        if (tempItems.contains(photoData1)) {
                            if (tempItems.indexOf(photoData1) != -1) {
                                tempItems.indexOf(photoData1);
                                tempItems.add(photoData);
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // tempItems stays null when no row was found or the stored list was empty, and then
            // nothing is written.
            if (tempItems != null)
                AlbumJsonStore.setVideoList(getApplicationContext(), gson.toJson(tempItems));
            cursor.close();
        }

    }

    /**
     * Image counterpart used after a copy. The new entry takes its fields from the MediaStore row
     * for imagePath and its rotation from the stored entry for previousPath, and it is appended
     * next to that entry.
     */
    public void updateImageRecord(String imagePath, String previousPath) {

        String[] params = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.ORIENTATION
        };

        Cursor cursor = getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, params,
                        MediaStore.Images.Media.DATA + "=?",
                        new String[]{imagePath}, null);

        if (cursor != null) {
            ArrayList<PhotoData> tempItems = null;

            int bucketColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_ID);
            int columnNameColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.TITLE);
            int columnOrientationColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.ORIENTATION);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String mediaTitle = cursor.getString(columnNameColumn);
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {

                    PhotoData photoData = new PhotoData();
                    photoData.setImagePath(filePath);
                    photoData.setImageName(mediaTitle);
                    photoData.setCreatedDate(dateTaken);
                    photoData.setAddedDate(dateModified);
                    photoData.setAlbumName(cursor.getString(bucketColumn));
                    photoData.setAlbumId(cursor.getString(bucketIdColumn));
                    photoData.setAlbumType("0");
                    photoData.setResolution("");
                    if (!AlbumJsonStore.getImageList(getApplicationContext()).equals("")) {
                        tempItems = gson.fromJson(AlbumJsonStore.getImageList(getApplicationContext()), itemListType);
                        PhotoData photoData1 = new PhotoData();
                        photoData1.setImagePath(previousPath);
                        if (tempItems.contains(photoData1)) {
                            if (tempItems.indexOf(photoData1) != -1) {
                                PhotoData previousPhotoData = tempItems.get(tempItems.indexOf(photoData1));
                                photoData.setRotate(previousPhotoData.getRotate());
                                tempItems.add(photoData);
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (tempItems != null)
                AlbumJsonStore.setImageList(getApplicationContext(), gson.toJson(tempItems));
            cursor.close();
        }

    }

    /**
     * Appends a stored image entry for a path that is already in MediaStore, such as a file saved
     * by saveBitmap. Missing DATE_TAKEN or DATE_MODIFIED values are replaced by the current time
     * in millis, and rotation starts at 0. Nothing is added when an equal entry exists.
     */
    public void addImageRecord(String imagePath) {

        String[] params = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.ORIENTATION
        };

        Cursor cursor = getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, params,
                        MediaStore.Images.Media.DATA + "=?",
                        new String[]{imagePath}, null);

        if (cursor != null) {
            ArrayList<PhotoData> tempItems = null;

            int bucketColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            int bucketIdColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_ID);

            int columnNameColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.TITLE);

            int columnOrientationColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.ORIENTATION);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String mediaTitle = cursor.getString(columnNameColumn);
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                try {

                    PhotoData photoData = new PhotoData();
                    photoData.setImagePath(filePath);
                    photoData.setImageName(mediaTitle);

                    Calendar calender = Calendar.getInstance();

                    if (dateTaken == null) {
                        photoData.setCreatedDate(String.valueOf(System.currentTimeMillis()));
                    } else {
                        photoData.setCreatedDate(dateTaken);
                    }

                    if (dateModified == null) {
                        photoData.setAddedDate(String.valueOf(System.currentTimeMillis()));
                    } else {
                        photoData.setAddedDate(dateModified);
                    }

                    photoData.setAlbumName(cursor.getString(bucketColumn));
                    photoData.setAlbumId(cursor.getString(bucketIdColumn));
                    photoData.setAlbumType("0");
                    photoData.setResolution("");
                    photoData.setRotate(0);

                    // An empty stored list is not created here, so a path is recorded only once
                    // some image list has been saved.
                    if (!AlbumJsonStore.getImageList(getApplicationContext()).equals("")) {
                        tempItems = gson.fromJson(AlbumJsonStore.getImageList(getApplicationContext()), itemListType);
                        if (!tempItems.contains(photoData)) {
                            tempItems.add(photoData);
                            AlbumJsonStore.setImageList(getApplicationContext(), gson.toJson(tempItems));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();

    }

    /**
     * Used after a move. It swaps the stored entry for previousPath for one built from the
     * MediaStore row for imagePath, keeps the old rotation, and puts the new entry at the same
     * index so list order is kept.
     */
    public void replaceImageRecord(String imagePath, String previousPath) {

        String[] params = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.ORIENTATION
        };

        Cursor cursor = getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, params,
                        MediaStore.Images.Media.DATA + "=?",
                        new String[]{imagePath}, null);

        if (cursor != null) {
            ArrayList<PhotoData> tempItems = null;

            int bucketColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            int bucketIdColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.BUCKET_ID);

            int columnNameColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.TITLE);

            int columnOrientationColumn = cursor.getColumnIndex(
                    MediaStore.Images.Media.ORIENTATION);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String mediaTitle = cursor.getString(columnNameColumn);
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {

                    PhotoData photoData = new PhotoData();
                    photoData.setImagePath(filePath);
                    photoData.setImageName(mediaTitle);
                    photoData.setCreatedDate(dateTaken);
                    photoData.setAddedDate(dateModified);
                    photoData.setAlbumName(cursor.getString(bucketColumn));
                    photoData.setAlbumId(cursor.getString(bucketIdColumn));
                    photoData.setAlbumType("0");
                    photoData.setResolution("");

                    if (!AlbumJsonStore.getImageList(getApplicationContext()).equals("")) {
                        tempItems = gson.fromJson(AlbumJsonStore.getImageList(getApplicationContext()), itemListType);
                        PhotoData photoData1 = new PhotoData();
                        photoData1.setImagePath(previousPath);
                        // Removing and then adding at the same index replaces the entry in place;
                        // an entry at index 3 stays at index 3.
                        if (tempItems.contains(photoData1)) {
                            if (tempItems.indexOf(photoData1) != -1) {
                                int index = tempItems.indexOf(photoData1);
                                PhotoData previousPhotoData = tempItems.get(index);
                                photoData.setRotate(previousPhotoData.getRotate());
                                tempItems.remove(index);
                                tempItems.add(index, photoData);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (tempItems != null)
                AlbumJsonStore.setImageList(getApplicationContext(), gson.toJson(tempItems));
            cursor.close();
        }

    }

    /**
     * Moves an image file to newImageFile and updates each place that knows its path: the
     * MediaStore row, the stored image list and items. Nothing happens when the source and target
     * are equal File objects.
     */
    public void moveImage(File oldImageFile, File newImageFile, String moveAlbum, int position) {

        if (!oldImageFile.equals(newImageFile)) {

            // renameTo is tried first. When it fails, as it does across storage volumes, the file
            // is copied and the original deleted. A failed copy returns before any record or list
            // changes.
            if (oldImageFile.renameTo(newImageFile)) {
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.ImageColumns.DATA + "=?", new String[]{oldImageFile.getPath()});
                ContentValues newImage = new ContentValues();
                newImage.put(MediaStore.Images.Media.DATA, newImageFile.getPath());
                newImage.put(MediaStore.Images.Media.DATE_TAKEN, newImageFile.lastModified());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newImage);
                getContentResolver().notifyChange(Uri.parse("file://" + newImageFile.getPath()), null);

            } else {
                try {
                    copyFile(oldImageFile, newImageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.ImageColumns.DATA + "=?", new String[]{oldImageFile.getPath()});
                ContentValues newImage = new ContentValues();
                newImage.put(MediaStore.Images.Media.DATA, newImageFile.getPath());
                newImage.put(MediaStore.Images.Media.DATE_TAKEN, newImageFile.lastModified());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newImage);
                getContentResolver().notifyChange(Uri.parse("file://" + newImageFile.getPath()), null);
                oldImageFile.delete();

            }
            // The stored list is updated after MediaStore has the new row, because
            // replaceImageRecord reads that row to build the entry.
            scanMedia();
            replaceImageRecord(newImageFile.getPath(), oldImageFile.getPath());

            // The moved item leaves this view, and the next page is chosen the same way as after a
            // delete. An emptied list finishes the activity.
            items.remove(position);
            if (items.size() > 0 && position == items.size()) {
                pager.setAdapter(imagePagerAdapter);
                pager.setCurrentItem(position - 1);
            } else if (items.size() > 0 && position != items.size()) {
                pager.setAdapter(imagePagerAdapter);
                pager.setCurrentItem(position);
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("data", items);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
            Toast.makeText(getApplicationContext(), "Photo/Video moved to " + moveAlbum, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Video counterpart of moveImage. The duration is copied from the in-memory item into the new
     * MediaStore row, so it is read before items.remove below. MoveConfirmListener calls this only
     * when the source and target paths differ.
     */
    public void moveVideo(File oldImageFile, File newImageFile, String moveAlbum, int position) {

        if (oldImageFile.renameTo(newImageFile)) {
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.ImageColumns.DATA + "=?", new String[]{oldImageFile.getPath()});
            ContentValues newImage = new ContentValues();
            newImage.put(MediaStore.Video.Media.DATA, newImageFile.getPath());
            newImage.put(MediaStore.Video.Media.DATE_TAKEN, newImageFile.lastModified());
            newImage.put(MediaStore.Video.Media.DURATION, items.get(position).getDurationMillis());
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newImage);
            getContentResolver().notifyChange(Uri.parse("file://" + newImageFile.getPath()), null);

        } else {
            try {
                copyFile(oldImageFile, newImageFile);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.ImageColumns.DATA + "=?", new String[]{oldImageFile.getPath()});
            ContentValues newImage = new ContentValues();
            newImage.put(MediaStore.Video.Media.DATA, newImageFile.getPath());
            newImage.put(MediaStore.Video.Media.DATE_TAKEN, newImageFile.lastModified());
            newImage.put(MediaStore.Video.Media.DURATION, items.get(position).getDurationMillis());
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newImage);
            getContentResolver().notifyChange(Uri.parse("file://" + newImageFile.getPath()), null);
            oldImageFile.delete();

        }
        scanMedia();
        replaceVideoRecord(newImageFile.getPath(), oldImageFile.getPath());
        items.remove(position);
        if (items.size() > 0 && position == items.size()) {
            pager.setAdapter(imagePagerAdapter);
            pager.setCurrentItem(position - 1);
        } else if (items.size() > 0 && position != items.size()) {
            pager.setAdapter(imagePagerAdapter);
            pager.setCurrentItem(position);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("data", items);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        Toast.makeText(getApplicationContext(), "Photo/Video moved to " + moveAlbum, Toast.LENGTH_SHORT).show();

    }

    /**
     * Swaps the stored video entry for previousPath for one built from the MediaStore row for
     * imagePath, at the same index. Rotation is set to 0 and resolution comes from the row.
     */
    public void replaceVideoRecord(String imagePath, String previousPath) {

        String[] params = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION
        };

        Cursor cursor = getContentResolver().
                query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, params,
                        MediaStore.Video.Media.DATA + "=?",
                        new String[]{imagePath}, null);

        if (cursor != null) {
            ArrayList<PhotoData> tempItems = null;

            int bucketColumn = cursor.getColumnIndex(
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cursor.getColumnIndex(
                    MediaStore.Video.Media.BUCKET_ID);
            int columnNameColumn = cursor.getColumnIndex(
                    MediaStore.Video.Media.TITLE);
            int columnDurationColumn = cursor.getColumnIndex(
                    MediaStore.Video.Media.DURATION);
            int columnResolutionColumn = cursor.getColumnIndex(
                    MediaStore.Video.Media.RESOLUTION);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                String mediaTitle = cursor.getString(columnNameColumn);
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                try {

                    PhotoData photoData = new PhotoData();
                    photoData.setImagePath(filePath);
                    photoData.setImageName(mediaTitle);
                    photoData.setCreatedDate(dateTaken);
                    photoData.setAddedDate(dateModified);
                    photoData.setAlbumName(cursor.getString(bucketColumn));
                    photoData.setAlbumId(cursor.getString(bucketIdColumn));
                    photoData.setAlbumType("1");
                    photoData.setRotate(0);
                    photoData.setResolution(cursor.getString(columnResolutionColumn));

                    if (!AlbumJsonStore.getVideoList(getApplicationContext()).equals("")) {
                        tempItems = gson.fromJson(AlbumJsonStore.getVideoList(getApplicationContext()), itemListType);
                        PhotoData photoData1 = new PhotoData();
                        photoData1.setImagePath(previousPath);
                        if (tempItems.contains(photoData1)) {
                            if (tempItems.indexOf(photoData1) != -1) {
                                int index = tempItems.indexOf(photoData1);
                                tempItems.remove(index);
                                tempItems.add(index, photoData);
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (tempItems != null)
                AlbumJsonStore.setVideoList(getApplicationContext(), gson.toJson(tempItems));
            cursor.close();
        }

    }

    // Method to copy oldfile to newFile
    private boolean copyFile(File oldFile, File newFile) throws IOException {
        boolean copyResult = false;

        String oldAbsolutePath = oldFile.getAbsolutePath();
        String newAbsolutePath = newFile.getAbsolutePath();
        String oldPath = oldAbsolutePath.toString();
        String newPath = newAbsolutePath.toString();
        // Copies only when the absolute paths differ, and then returns true; the same path returns
        // false with nothing written. An existing target is truncated and overwritten. Data moves
        // in 1024-byte chunks until read reports end of stream.
        if (!oldPath.equals(newPath)) {
            InputStream inputStream = new FileInputStream(oldFile);
            OutputStream outputStream = new FileOutputStream(newFile);
            byte[] buff = new byte[1024];
            int len;
            while ((len = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, len);
            }
            inputStream.close();
            outputStream.close();
            copyResult = true;
        }
        return copyResult;
    }

    /**
     * Shows the new-album dialog opened from the move dialog. It builds two parallel lists,
     * spinner labels and base paths, where index 0 is internal storage and each later index is one
     * external storage directory. The paths are saved as JSON through AlbumJsonStore.
     * CreateAlbumConfirmListener rebuilds the path from the selected label rather than reading
     * that saved list.
     */
    public void showAddAlbumDialog() {

        View rootView = LayoutInflater.from(this).inflate(R.layout.lout_add_album, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(rootView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        final EditText etAlbumName = (EditText) rootView.findViewById(R.id.etAlbumName);
        TextView tvCancel = (TextView) rootView.findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) rootView.findViewById(R.id.tvSave);
        Spinner storageSpinner = (Spinner) rootView.findViewById(R.id.storage);

        Type itemListType =
                new TypeToken<List<String>>() {
                }.getType();

        List<String> spinnerName;
        // This local list shadows the albumPath field, so the move target is not touched here.
        List<String> albumPath;
        if (AlbumJsonStore.getPathList(this).equals("")) {
            albumPath = new ArrayList<>();
        } else {
            albumPath = new ArrayList<>();
        }

        spinnerName = new ArrayList<>();
        spinnerName.add("Internal Storage");

        // The internal storage base is the external storage directory on Lollipop and later and on
        // tablets. On older phones with mounted storage it is the EMULATED_STORAGE_TARGET
        // environment path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            albumPath.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        } else {
            Boolean extstor = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            if (getResources().getBoolean(R.bool.isTab)) {
                albumPath.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            } else if (extstor) {
                albumPath.add(System.getenv("EMULATED_STORAGE_TARGET") + "/PhotoGallery/Pictures");
            } else {
                albumPath.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            }
        }

        for (String name : AlbumCoverFinder.getExternalStorageDirs()) {
            Log.e("sdcard path", name + "");
            // The label is the last path segment. For example, "/storage/sdcard1" gives the label
            // "sdcard1" and the base "/storage/sdcard1/PhotoGallery/Pictures".
            String sdpath = name.substring(name.lastIndexOf('/') + 1);
            spinnerName.add(sdpath);
            albumPath.add("/storage/" + sdpath + "/PhotoGallery/Pictures");
        }

        AlbumJsonStore.setPathList(getApplicationContext(), gson.toJson(albumPath));

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerName);
        storageSpinner.setAdapter(adapter);
        // The selection is read from the spinner when Save is tapped, so these callbacks do
        // nothing.
        storageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        tvCancel.setOnClickListener(new CreateAlbumCancelListener(alertDialog));
        tvSave.setOnClickListener(new CreateAlbumConfirmListener(etAlbumName, storageSpinner, alertDialog));
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

    }

    /**
     * Creates path + "/PhotoGallery/Pictures/" + folderName with any missing parents. mkdirs is
     * skipped when the folder already exists as a directory, and success or failure is only
     * printed.
     */
    public void createAlbumDir(String path, String folderName) {

        File folder = new File(path + "/PhotoGallery/Pictures/" + folderName);
        boolean success = false;
        if (!folder.exists() || !folder.isDirectory()) {
            try {
                success = folder.mkdirs();
                if (success) {
                    System.out.println("Album created");

                } else {
                    System.out.println("Album is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back returns the current items list as the "data" extra with RESULT_OK, so the caller sees
     * the deletions, moves and renames made here.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("data", items);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Thumbnail adapter for the Gallery strip over items. Each getView builds a new 200 by 200
     * pixel ImageView, stretched with FIT_XY, and lets Glide load the file into it.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself, so callers get an index, not a PhotoData.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(context);
            Glide.with(ImageSlidingActivity.this).load("file://" + items.get(position).getImagePath()).
                    into(imageView);
            imageView.setLayoutParams(new Gallery.LayoutParams(200, 200));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

    }

    /**
     * Gson needs a TypeToken subclass to keep the generic List<PhotoData> type at runtime. Both
     * classes give the same type: one is used in rotateItem and one for the itemListType field.
     */
    class ItemListTypeToken extends TypeToken<List<PhotoData>> {
    }

    class ItemListTypeTokenAlt extends TypeToken<List<PhotoData>> {
    }

    /**
     * Runs loadAdapter in the background step and applyAdapter in onPostExecute. Only the adapter
     * object is created in the background; the Gallery view is touched afterwards on the main
     * thread.
     */
    class LoadGalleryTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return loadAdapter(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            applyAdapter(result);
        }

        /**
         * Only constructs the adapter. It reads items later, when the Gallery asks for counts and
         * views.
         */
        protected Void loadAdapter(Void... params) {
            galleryAdapter = new ImageAdapter(ImageSlidingActivity.this);
            return null;
        }

        /**
         * Attaches the adapter and selects the start thumbnail from the position field.
         */
        protected void applyAdapter(Void result) {
            super.onPostExecute(result);
            gallery.setAdapter(galleryAdapter);
            gallery.setSelection(position);
        }

    }

    /**
     * Keeps the title, the rotation field and the rotate button in step with the page shown.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            setTitle(position);
            if (items.get(position).getAlbumType().equals("0"))
                rotateLayout.setVisibility(View.VISIBLE);
            else
                rotateLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    class CreateAlbumCancelListener implements View.OnClickListener {

        final AlertDialog dialog;

        CreateAlbumCancelListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Creates the typed album and makes it the move target. Storage index 0 uses the external
     * storage directory, and other choices use "/storage/" plus the spinner label, matching the
     * paths built in showAddAlbumDialog.
     */
    class CreateAlbumConfirmListener implements View.OnClickListener {

        final EditText etAlbumName;
        final Spinner storage;
        final AlertDialog dialog;

        CreateAlbumConfirmListener(EditText etAlbumName, Spinner storage, AlertDialog dialog) {
            this.etAlbumName = etAlbumName;
            this.storage = storage;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {

            // An empty name skips creation and only closes the dialog.
            if (etAlbumName.getText().length() > 0) {
                String path;
                if (storage.getSelectedItemPosition() == 0) {
                    path = Environment.getExternalStorageDirectory().getPath();
                } else {
                    path = "/storage/" + storage.getSelectedItem().toString();
                }
                createAlbumDir(path, etAlbumName.getText().toString());
                File folder = new File(path + "/PhotoGallery/Pictures/" + etAlbumName.getText().toString());
                // Uses the same target rule as an album tap in the move dialog. A new empty folder
                // becomes albumPath; if the folder could not be made, its parent
                // ".../PhotoGallery/Pictures" is used; an existing non-empty folder leaves
                // albumPath as it was.
                if (!folder.isDirectory()) {
                    albumPath = folder.getParent().toString();
                } else {
                    if (folder.listFiles().length == 0) {
                        albumPath = folder.getPath().toString();
                    }
                }

                selectedAlbum = etAlbumName.getText().toString();

                AlbumCoverFinder albumCoverFinder = new AlbumCoverFinder();
                // Reloads the folders so the move dialog's list shows the new album. albumAdapter
                // exists because this dialog is opened only from the move dialog.
                albums = albumCoverFinder.getFolders(getApplicationContext());
                albumAdapter.setAlbums(albums, albumPath);
            }

            dialog.dismiss();
        }
    }

    class RenameCancelListener implements View.OnClickListener {

        final AlertDialog dialog;

        RenameCancelListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Renames the file at path/filename to path/name.extension, then updates MediaStore, the
     * stored list for the item's type, items and the title.
     */
    class RenameConfirmListener implements View.OnClickListener {

        final String path;
        final String filename;
        final int fileposition;
        final EditText etPhotoName;
        final String extension;
        final AlertDialog dialog;

        RenameConfirmListener(String path, String filename, EditText etPhotoName, String extension,
                              int fileposition, AlertDialog dialog) {
            this.path = path;
            this.filename = filename;
            this.etPhotoName = etPhotoName;
            this.extension = extension;
            this.fileposition = fileposition;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {

            // The in-memory path is changed before the rename is tried and set back on failure.
            File from = new File(path + "/" + filename);
            File to = new File(path + "/" + etPhotoName.getText() + "." + extension);
            items.get(fileposition).setImagePath(path + "/" + etPhotoName.getText() + "." + extension);
            // On success, the old MediaStore row is replaced by a new row for the new path. The
            // saved JSON entry keeps its other fields, and only its path changes.
            // A name that another file already has fails, so that file is not overwritten.
            boolean islog = (to.equals(from) || !to.exists()) && from.renameTo(to);
            if (islog) {

                if (items.get(fileposition).getAlbumType().equals("0")) {
                    if (!AlbumJsonStore.getImageList(getApplicationContext()).equals(""))
                        tempItems = gson.fromJson(AlbumJsonStore.getImageList(getApplicationContext()), itemListType);
                    else tempItems = new ArrayList<PhotoData>();
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.ImageColumns.DATA + "=?", new String[]{from.getPath()});
                    ContentValues newImage = new ContentValues();
                    newImage.put(MediaStore.Images.Media.DATA, to.getPath());
                    newImage.put(MediaStore.Images.Media.DATE_TAKEN, to.lastModified());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newImage);
                    getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);
                    PhotoData photoData = new PhotoData();
                    photoData.setImagePath(from.getPath());
                    // tempItems is the activity field here, reset to an empty list when the
                    // saved JSON is empty.
                    if (tempItems.contains(photoData)) {
                        if (tempItems.indexOf(photoData) != -1) {
                            tempItems.get(tempItems.indexOf(photoData)).setImagePath(to.getPath());
                        }
                        AlbumJsonStore.setImageList(getApplicationContext(), gson.toJson(tempItems));
                    }
                } else {
                    if (!AlbumJsonStore.getVideoList(getApplicationContext()).equals(""))
                        tempItems = gson.fromJson(AlbumJsonStore.getVideoList(getApplicationContext()), itemListType);
                    else tempItems = new ArrayList<PhotoData>();
                    getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.VideoColumns.DATA + "=?", new String[]{from.getPath()});
                    ContentValues newImage = new ContentValues();
                    newImage.put(MediaStore.Video.Media.DATA, to.getPath());
                    newImage.put(MediaStore.Video.Media.DATE_TAKEN, to.lastModified());
                    getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newImage);
                    getContentResolver().notifyChange(Uri.parse("file://" + to.getPath()), null);
                    PhotoData photoData = new PhotoData();
                    photoData.setImagePath(from.getPath());
                    if (tempItems.contains(photoData)) {
                        if (tempItems.indexOf(photoData) != -1) {
                            tempItems.get(tempItems.indexOf(photoData)).setImagePath(to.getPath());
                        }
                        AlbumJsonStore.setVideoList(getApplicationContext(), gson.toJson(tempItems));
                    }
                }
                // The title, pager and scan are refreshed only after a successful rename. The
                // pager is rebuilt so the page loads from the new path.
                titleText.setText(to.getName());
                pager.setAdapter(imagePagerAdapter);
                pager.setCurrentItem(fileposition);
                scanMedia();
                Toast.makeText(getApplicationContext(), "File suceesfully renamed", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } else {
                items.get(fileposition).setImagePath(from.getPath());
                Toast.makeText(getApplicationContext(), "Failed to rename file", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

        }
    }

    class MoveCancelListener implements View.OnClickListener {

        final AlertDialog dialog;

        MoveCancelListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.cancel();
        }
    }

    /**
     * Carries out the move or copy chosen in showMoveDialog. The target is albumPath plus the
     * source file name, so a file moved or copied into another album keeps its name.
     */
    class MoveConfirmListener implements View.OnClickListener {

        final int position;
        final AlertDialog dialog;
        final String sourcePath;
        final boolean isMove;

        MoveConfirmListener(String sourcePath, boolean isMove, int position, AlertDialog dialog) {
            this.sourcePath = sourcePath;
            this.isMove = isMove;
            this.position = position;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {

            File oldImageFile = new File(sourcePath);
            targetPath = albumPath.toString() + "/" + oldImageFile.getName();
            File newImageFile = new File(targetPath);

            // Copy: the source stays, a MediaStore row is inserted for the copy, and an entry for
            // it is appended to the stored list for its type.
            if (!isMove) {
                boolean res = false;

                try {
                    res = copyFile(oldImageFile, newImageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (res) {
                    if (items.get(position).getAlbumType().equals("0")) {

                        ContentValues newImage = new ContentValues();
                        newImage.put(MediaStore.Images.Media.DATA, newImageFile.getPath());
                        newImage.put(MediaStore.Images.Media.DATE_TAKEN, newImageFile.lastModified());
                        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newImage);
                        getContentResolver().notifyChange(Uri.parse("file://" + newImageFile.getPath()), null);

                        updateImageRecord(newImageFile.getPath(), oldImageFile.getPath());
                    } else {
                        ContentValues newImage = new ContentValues();
                        newImage.put(MediaStore.Video.Media.DATA, newImageFile.getPath());
                        newImage.put(MediaStore.Video.Media.DATE_TAKEN, newImageFile.lastModified());
                        newImage.put(MediaStore.Video.Media.DURATION, items.get(position).getDurationMillis());
                        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newImage);
                        getContentResolver().notifyChange(Uri.parse("file://" + newImageFile.getPath()), null);

                        updateVideoRecord(newImageFile.getPath(), oldImageFile.getPath());
                    }
                    scanMedia();
                    Toast.makeText(getApplicationContext(), "Photo/Video copied to " + selectedAlbum, Toast.LENGTH_SHORT).show();
                } else {
                    // copyFile returns false only when the target path equals the source, which
                    // happens when copying into the file's own folder. An IOException also leaves
                    // res false and ends here.
                    Toast.makeText(getApplicationContext(), "Photo/Video already exists to " + selectedAlbum, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A move into the folder the file is already in does nothing and only closes the
                // dialog.
                if (!sourcePath.equals(targetPath)) {
                    if (items.get(position).getAlbumType().equals("0")) {
                        moveImage(oldImageFile, newImageFile, selectedAlbum, position);
                    } else {
                        moveVideo(oldImageFile, newImageFile, selectedAlbum, position);
                    }
                }
            }
            dialog.cancel();

        }
    }

    /**
     * Passes the current rotation field, which setTitle loaded for this page, as the angle to
     * advance.
     */
    class RotateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            rotateItem(rotation, pager.getCurrentItem());
        }
    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            shareItem(items.get(pager.getCurrentItem()).getImagePath(), pager.getCurrentItem());
        }
    }

    /**
     * The bottom-bar move sets moveMode to true, while the overflow Copy item opens the same
     * dialog with it false.
     */
    class MoveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            moveMode = true;
            showMoveDialog(items.get(pager.getCurrentItem()).getAlbumName(),
                    items.get(pager.getCurrentItem()).getImagePath(), moveMode, pager.getCurrentItem());
        }
    }

    class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            confirmDelete();
        }
    }

    class MenuButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // PopupMenu exists from API 11, so older releases get a toast instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                showPopupMenu(v, pager.getCurrentItem());
            else {
                Toast.makeText(getApplicationContext(), "Your Device have not supported", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Gives the same result as onBackPressed: the current items list goes back as "data" with
     * RESULT_OK.
     */
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("data", items);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * One slideshow step posted through slideshowHandler. Each run shows currentPosition, then
     * reposts itself after the stored interval with the index raised by one. At the last index it
     * clears slideshowRunning and pending posts and stops. Starting at 2 of 5 items shows 2, 3,
     * then 4 and stops.
     */
    class SlideshowRunnable implements Runnable {

        final int initialPosition;
        int currentPosition;

        SlideshowRunnable(int position) {
            this.initialPosition = position;
            this.currentPosition = position;
        }

        @Override
        public void run() {
            pager.setCurrentItem(currentPosition);
            if (currentPosition == items.size() - 1) {
                slideshowRunning = false;
                slideshowHandler.removeCallbacksAndMessages(null);
                return;
            } else {
                currentPosition++;
            }
            slideshowHandler.postDelayed(this, IntSettingsStore.getSlideshowInterval(getApplicationContext(),
                    "param_valid_slideshow_interval") * 1000);
        }
    }

}
