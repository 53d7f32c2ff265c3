/*
 * Hosts a tabbed gallery screen whose content frame shows one fragment at a time: albums, photos,
 * hidden photos or an empty state, tagged "album", "photo", "hide" or "nodata". The tab buttons,
 * toolbar actions and back key all go through the show methods, which reset the search bar and tab
 * colors before committing a fresh fragment. Views and mode flags sit in static fields, so the
 * static helpers and the fragments' callers act on the views that initViews last assigned.
 * Selection actions (share, hide, delete, move, unhide, select all) find the current fragment by
 * tag and forward the call, doing nothing when that tag is absent. Some tab switches and the
 * add-album action wait for an interstitial ad to close first, and a banner ad runs for the life
 * of the activity.
 */
package appalert.mygallery.photos.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdError;
import unnamed.AdEvent;
import unnamed.AdListener;
import unnamed.AdSize;
import unnamed.AdsInitializer;
import unnamed.AlbumCoverFinder;
import unnamed.AlbumFragment;
import unnamed.AlbumFragment2;
import unnamed.AlbumJsonStore;
import unnamed.BaseActivity;
import unnamed.BannerAd;
import unnamed.EmptyStateFragment;
import unnamed.HiddenPhotosFragment;
import unnamed.IntSettingsStore;
import unnamed.InterstitialAd;
import unnamed.PhotosTabFragment;

public class MainActivity extends BaseActivity {
    public static int listMode = 1; //0 --> Match only, 1 --> All
    public static int editMode = 0;     //Album Edit Mode: 1, View Mode:0
    /**
     * Set to 0 by showHidden and to 1 by showMemories; nothing else in this class changes it.
     */
    public static int viewMode = 0;
    /**
     * Static view references are reassigned on every initViews call, so after the activity is
     * recreated they point at the new layout's views.
     */
    public static RelativeLayout deleteLayout, shareLayout, adAlbumLayout, hideLayout;
    public static EditText searchEdit;
    public static TextView cancelView, selectView, unhideView, editView, photosLabel, memoriesLabel, unhideLabel, albumsLabel, titleView;
    public static LinearLayout searchLayout, bottomPhotosLayout, bottomAlbumsLayout;
    public static RelativeLayout toolbarLayout;
    /**
     * Holds the fragment most recently committed to the content frame; lookups in this class find
     * fragments by tag instead.
     */
    public static Fragment currentFragment;
    public static ImageView addButton, searchButton, photosIcon, memoriesIcon, unhideIcon, albumsIcon, backButton;
    public static RelativeLayout photosLayout, albumsLayout, unhideLayout, memoriesLayout;
    CardView albumCard;
    /**
     * The search watcher matches against whatever this list holds when the text changes; nothing
     * in this class adds to it.
     */
    public static ArrayList<String> albumNames = new ArrayList<String>();
    /**
     * Filled by the search watcher with lowercased, trimmed album names and emptied whenever
     * listMode goes back to 1.
     */
    public static ArrayList<String> matchedAlbums = new ArrayList<String>();

    private BannerAd bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Built once, when the class loads, from the primary external storage path; showHidden decides
     * between the hidden list and the empty state by whether this directory has entries.
     */
    public static final String hiddenDir = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/"; // to store hidden files
    /**
     * Zero means the next plain back press only shows a toast; any other value lets the next one
     * leave the screen.
     */
    int backPressCount=0;
    /**
     * The layout must be set before the banner's container or any view in initViews is looked up,
     * and the ad SDK is initialized before the banner is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdsInitializer.initialize("fcf417366631a9a522d2d3f9a910f35f");

        bannerAd = new BannerAd(MainActivity.this, getString(R.string.banner_placement), AdSize.BANNER);
        LinearLayout adView= (LinearLayout) findViewById(R.id.adView);
        adView.addView(bannerAd);
        bannerAd.load();

        initViews();
    }

    /**
     * Releases the banner before the activity's own teardown runs.
     */
    @Override
    protected void onDestroy() {
        bannerAd.destroy();
        super.onDestroy();
    }

    /**
     * Each call builds a new interstitial and overwrites the field, so a listener set on an
     * earlier instance does not carry over to the new one.
     */
    private void loadInterstitial(){
        interstitialAd = new InterstitialAd(MainActivity.this, getString(R.string.inst_placement));
        interstitialAd.load();
    }

    /**
     * Looks up every view, shows the albums tab and then attaches the listeners. Because
     * resetSearch and showAlbums run here before the search text watcher is added, clearing the
     * search text during startup does not trigger a search.
     */
    public void initViews() {
        loadInterstitial();

        toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar);
        searchLayout = (LinearLayout) findViewById(R.id.search_lay);
        bottomAlbumsLayout = (LinearLayout) findViewById(R.id.bottom_albums);
        bottomPhotosLayout = (LinearLayout) findViewById(R.id.bottom_phots);
        searchEdit = (EditText) findViewById(R.id.edsearch);
        titleView = (TextView) findViewById(R.id.title);
        selectView = (TextView) findViewById(R.id.select);
        unhideView = (TextView) findViewById(R.id.unhide);
        cancelView = (TextView) findViewById(R.id.cancel);
        editView = (TextView) findViewById(R.id.edit);
        photosLabel = (TextView) findViewById(R.id.txt1);
        memoriesLabel = (TextView) findViewById(R.id.txt2);
        unhideLabel = (TextView) findViewById(R.id.txt3);
        albumsLabel = (TextView) findViewById(R.id.txt4);
        searchButton = (ImageView) findViewById(R.id.search);
        backButton = (ImageView) findViewById(R.id.back);
        addButton = (ImageView) findViewById(R.id.add);
        photosIcon = (ImageView) findViewById(R.id.ph1);
        memoriesIcon = (ImageView) findViewById(R.id.ph2);
        unhideIcon = (ImageView) findViewById(R.id.ph3);
        albumsIcon = (ImageView) findViewById(R.id.ph4);
        photosLayout = (RelativeLayout) findViewById(R.id.photos);
        albumsLayout = (RelativeLayout) findViewById(R.id.folder);
        unhideLayout = (RelativeLayout) findViewById(R.id.cloud);
        memoriesLayout = (RelativeLayout) findViewById(R.id.memories);
        deleteLayout = (RelativeLayout) findViewById(R.id.delete);
        hideLayout = (RelativeLayout) findViewById(R.id.hide);
        adAlbumLayout = (RelativeLayout) findViewById(R.id.ad_album);
        shareLayout = (RelativeLayout) findViewById(R.id.share);
        albumCard = (CardView) findViewById(R.id.album_card);

        // Runs before any fragment is added on a fresh start, so its refresh usually finds
        // nothing; after a recreate it may reach restored fragments.
        saveColumnCount(4);
        resetSearch();
        showAlbums();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When an interstitial is ready, the add-album dialog opens only from the
                // listener's onAdClosed callback, after a fresh ad is requested. When no ad is
                // ready, it opens at once. The same pattern guards moveToAlbum, showPhotos and
                // showAlbums below.
                if (interstitialAd.isLoaded() ){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened(AdEvent adEvent) {

                        }

                        @Override
                        public void onAdClosed(AdEvent adEvent) {
                            loadInterstitial();
                            showAddAlbumDialog();
                        }

                        @Override
                        public void onAdFailedToLoad(AdEvent adEvent, AdError adError) {

                        }

                        @Override
                        public void onAdLeftApplication(AdEvent adEvent) {

                        }

                        @Override
                        public void onAdLoaded(AdEvent adEvent) {

                        }
                    });
                    interstitialAd.show();
                }
                else{
                    showAddAlbumDialog();
                }
            }
        });

        // Flips editMode between 0 and 1; showAlbums then commits a fresh AlbumFragment and hides
        // the search bar.
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode == 0)
                    editMode = 1;
                else
                    editMode = 0;
                showAlbums();
            }
        });
        // The delete, hide, unhide, share and select-all buttons forward to the fragment helpers
        // further down, which do nothing when no fragment with the matching tag is attached.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePhotos();
            }
        });
        hideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePhotos();
            }
        });
        unhideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unhideSelected();
            }
        });
        adAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd.isLoaded() ){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened(AdEvent adEvent) {

                        }

                        @Override
                        public void onAdClosed(AdEvent adEvent) {
                            loadInterstitial();
                            moveToAlbum();
                        }

                        @Override
                        public void onAdFailedToLoad(AdEvent adEvent, AdError adError) {

                        }

                        @Override
                        public void onAdLeftApplication(AdEvent adEvent) {

                        }

                        @Override
                        public void onAdLoaded(AdEvent adEvent) {

                        }
                    });
                    interstitialAd.show();
                }
                else{
                    moveToAlbum();
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePhotos();
            }
        });
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelectAll();
            }
        });
        // The back arrow is shown only while selecting, and it returns to a fresh photos tab,
        // which drops the selection.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotos();
            }
        });
        photosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd.isLoaded() ){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened(AdEvent adEvent) {

                        }

                        @Override
                        public void onAdClosed(AdEvent adEvent) {
                            loadInterstitial();
                            showPhotos();
                        }

                        @Override
                        public void onAdFailedToLoad(AdEvent adEvent, AdError adError) {

                        }

                        @Override
                        public void onAdLeftApplication(AdEvent adEvent) {

                        }

                        @Override
                        public void onAdLoaded(AdEvent adEvent) {

                        }
                    });
                    interstitialAd.show();
                }
                else{
                    showPhotos();
                }
            }
        });
        albumsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd.isLoaded() ){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened(AdEvent adEvent) {

                        }

                        @Override
                        public void onAdClosed(AdEvent adEvent) {
                            loadInterstitial();
                            showAlbums();
                        }

                        @Override
                        public void onAdFailedToLoad(AdEvent adEvent, AdError adError) {

                        }

                        @Override
                        public void onAdLeftApplication(AdEvent adEvent) {

                        }

                        @Override
                        public void onAdLoaded(AdEvent adEvent) {

                        }
                    });
                    interstitialAd.show();
                }
                else{
                    showAlbums();
                }

            }
        });
        unhideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHidden();
            }
        });
        memoriesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMemories();
            }
        });
        // Closes the search bar and restores the full album list without running the search
        // watcher's logic again.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSearch();
                currentFragment = new AlbumFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "album").commit();
            }
        });
        // Only switches the bars and puts the list into match mode with no matches; the fragment
        // changes once text is typed.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listMode = 0;
                matchedAlbums = new ArrayList<>();
                searchLayout.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.GONE);
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-side drawable, in the order left,
                // top, right, bottom.
                final int DRAWABLE_RIGHT = 2;
                boolean ts=false;
                // A touch whose raw X lies within the right drawable's width of the field's right
                // edge counts as a tap on the clear icon.
                if (event.getRawX() >= (searchEdit.getRight() - searchEdit.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    searchEdit.setText("");
                    matchedAlbums = new ArrayList<>();
                    listMode = 1;
                    currentFragment = new AlbumFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "album").commit();
                    ts=true;
                }
                // Returning true consumes only clear-icon taps; other touches return false so the
                // field still handles focus and cursor placement.
                return ts;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text reruns the full match against albumNames; empty text restores
                // the full list in AlbumFragment.
                if (s.length() > 0) {
                    matchedAlbums = new ArrayList<>();
                    listMode = 0;
                    Log.i("search==>",albumNames+"--"+albumNames.size());
                    for (int i = 0; i < albumNames.size(); i++) {
                        String album = albumNames.get(i).toLowerCase().trim();
                        String query = s.toString().toLowerCase().trim();
                        // Matching is case-insensitive, ignores outer spaces and works in both
                        // directions. For example, with albums "Camera" and "Screenshots", the
                        // query "cam" matches "camera" and the query "camera roll" also matches
                        // "camera", because the query contains the album name; names that differ
                        // only in case are added once.
                        if ((query.contains(album)||album.contains(query)) && matchedAlbums.indexOf(album) == -1) {
                            matchedAlbums.add(album);
                        }
                    }
                    // AlbumFragment2 shows the matches, while AlbumFragment in the other branch
                    // shows every album; both use the tag "album", so album lookups find either
                    // one.
                    currentFragment = new AlbumFragment2();
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "album").commit();
                } else {
                    matchedAlbums = new ArrayList<>();
                    listMode = 1;
                    currentFragment = new AlbumFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "album").commit();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Static so it can run without an activity reference; it needs initViews to have set the
     * views, or these calls throw NullPointerException.
     */
    public static void resetSearch() {
        listMode = 1;
        // Once the search watcher is attached, this runs the watcher's empty-text branch, which
        // queues an AlbumFragment replacement. Callers such as showPhotos then commit their own
        // fragment afterwards, so theirs is the one left in the frame.
        searchEdit.setText("");
        matchedAlbums = new ArrayList<>();
        searchLayout.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.VISIBLE);
        bottomAlbumsLayout.setVisibility(View.VISIBLE);
        bottomPhotosLayout.setVisibility(View.GONE);
    }

    /**
     * Checks run in a fixed order: an open selection bar, then search or album edit mode, then the
     * hidden tab with everything selected, and only then the exit logic. Every state that is
     * cleared resets the double-press counter.
     */
    @Override
    public void onBackPressed() {
        if (bottomPhotosLayout.getVisibility() == View.VISIBLE) {
            backPressCount=0;
            showPhotos();
        } else if (searchLayout.getVisibility() == View.VISIBLE || editMode == 1) {
            if (editMode == 1) {
                editMode = 0;
            }
            backPressCount=0;
            showAlbums();
        } else if (selectView.getText().toString().equalsIgnoreCase("UnSelect All")) {
            // The "UnSelect All" label serves as the sign that everything is selected on the
            // hidden tab; showHidden sets the label back to "Select All".
            backPressCount=0;
            showHidden();
        }
        else if(backPressCount!=0){
            // On the second press the activity finishes and StartActivity is launched in its
            // place.
            finish();
            Intent intent = new Intent(MainActivity.this, StartActivity.class);
            startActivity(intent);
        }
        else {
            // The first press from an idle screen only arms the counter; nothing in this class
            // resets it except the branches above.
            backPressCount++;
            Toast.makeText(MainActivity.this,"Press back again to exit",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * resetSearch and resetTabColors must run before the albums tab is highlighted, because
     * resetTabColors turns every tab white.
     */
    public void showAlbums() {
        Log.i("==>","Main Act");
        titleView.setText("Albums");
        resetSearch();
        resetTabColors();
        unhideView.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        selectView.setVisibility(View.GONE);
        editView.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        // Every show method marks its selected tab with this same green.
        albumsLabel.setTextColor(Color.parseColor("#1EBC61"));
        albumsIcon.setImageResource(R.drawable.folder_select);
        currentFragment = new AlbumFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "album").commit();
    }

    /**
     * Sets viewMode to 0 and puts the select and unhide actions in the toolbar. It then picks the
     * hidden-photos fragment only when hiddenDir exists and lists at least one entry; otherwise
     * the empty state is shown.
     */
    public void showHidden() {
        viewMode = 0;
        titleView.setText("Unhide Photo");
        unhideView.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        selectView.setText("Select All");
        selectView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        resetSearch();
        resetTabColors();
        unhideLabel.setTextColor(Color.parseColor("#1EBC61"));
        unhideIcon.setImageResource(R.drawable.unhide_select);

        // A missing directory and an empty directory lead to the same empty-state fragment, tagged
        // "nodata".
        File fileDirectory = new File(hiddenDir);
        if (!fileDirectory.exists()) {
            currentFragment = new EmptyStateFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "nodata").commit();
        } else {
            // listFiles() returns null if the path exists but cannot be listed; that shows the
            // empty state, as an existing but empty directory does.
            File[] hiddenFiles = fileDirectory.listFiles();
            int noOfFiles = hiddenFiles == null ? 0 : hiddenFiles.length;
            if (noOfFiles > 0) {
                currentFragment = new HiddenPhotosFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "hide").commit();
            } else {
                currentFragment = new EmptyStateFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "nodata").commit();
            }
        }
    }

    /**
     * Sets viewMode to 1 and always shows the empty-state fragment; this tab has no content list
     * of its own.
     */
    public void showMemories() {
        titleView.setText("Memories");
        viewMode = 1;
        unhideView.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        resetSearch();
        resetTabColors();
        memoriesLabel.setTextColor(Color.parseColor("#1EBC61"));
        memoriesIcon.setImageResource(R.drawable.memories_select);
        currentFragment = new EmptyStateFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "nodata").commit();

    }

    /**
     * Commits a new PhotosTabFragment on every call, so any selection in the previous instance is
     * lost and the selection bar is hidden by resetSearch.
     */
    public void showPhotos() {
        titleView.setText("Photos");
        unhideView.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        selectView.setText("Select All");
        selectView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        resetSearch();
        resetTabColors();
        photosLabel.setTextColor(Color.parseColor("#1EBC61"));
        photosIcon.setImageResource(R.drawable.overlapping_select);
        currentFragment = new PhotosTabFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, "photo").commit();
    }

    /**
     * Builds two parallel lists: display labels for the spinner and the matching album base paths,
     * which are saved as JSON. Index 0 is always "Internal Storage" paired with the primary
     * storage path; each extra storage directory adds one label and one path at the same index.
     */
    public void showAddAlbumDialog() {
        View promptsView = LayoutInflater.from(this).inflate(R.layout.lout_add_album, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog addAlbumDialog = alertDialogBuilder.create();

        final EditText albumNameField = (EditText) promptsView.findViewById(R.id.etAlbumName);
        TextView cancelBtn = (TextView) promptsView.findViewById(R.id.tvCancel);
        TextView addAlbumBtn = (TextView) promptsView.findViewById(R.id.tvSave);
        final Spinner storageSpinner = (Spinner) promptsView.findViewById(R.id.storage);

        final Gson gson = new Gson();
        java.lang.reflect.Type type = new StringListToken().getType();
        ArrayList<String> spinnerArray2 = new ArrayList<String>();
        if (AlbumJsonStore.getPathList(this).equals("")) {
            spinnerArray2 = new ArrayList<String>();
        } else {
            spinnerArray2 = new ArrayList<String>();
        }

        // The spinner shows only these labels; the add handler rebuilds the parent path from the
        // label text instead of reading the saved path list.
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("Internal Storage");
        Log.e("folder", System.getenv("EMULATED_STORAGE_TARGET") + "");

        //Android 5.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Android 5.0 and later the primary path always comes from the primary external
            // storage directory. Older releases use it too on devices whose isTab flag is set or
            // whose storage is not mounted.
            spinnerArray2.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        } else {
            Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (getResources().getBoolean(R.bool.isTab)) {
                spinnerArray2.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            } else {
                if (isSDPresent) {
                    // If EMULATED_STORAGE_TARGET is not set, the string concatenation inserts
                    // "null" as the first path segment.
                    spinnerArray2.add(System.getenv("EMULATED_STORAGE_TARGET") + "/PhotoGallery/Pictures");
                } else {
                    spinnerArray2.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
                }
            }
        }
        String[] storageDirs = AlbumCoverFinder.getExternalStorageDirs().toArray(new String[0]);
        for (int i = 0; i < storageDirs.length; i++) {
            // Keeps only the last path segment as the label. For example, "/mnt/media_rw/SDCARD"
            // becomes "SDCARD", with the stored path "/storage/SDCARD/PhotoGallery/Pictures".
            String rem_sd = storageDirs[i].substring(storageDirs[i].lastIndexOf('/') + 1);
            spinnerArray.add(rem_sd);
            spinnerArray2.add("/storage/" + rem_sd + "/PhotoGallery/Pictures");
        }

        // Gson writes the list as a JSON array of strings, and each time the dialog opens the
        // stored value is replaced with the current list.
        AlbumJsonStore.setPathList(getApplicationContext(), gson.toJson(spinnerArray2));
        storageSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray));
        storageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAlbumDialog.dismiss();
            }
        });
        addAlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name creates no folder, but the album reload and the dismiss below
                // still run.
                if (albumNameField.getText().length() > 0) {

                    String parentDirectory;
                    // Position 0 maps to the primary storage root; other positions become
                    // "/storage/" plus the label. For example, label "SDCARD" and name "Trip" lead
                    // createAlbum to "/storage/SDCARD/PhotoGallery/Pictures/Trip".
                    if (storageSpinner.getSelectedItemPosition() == 0) {
                        parentDirectory = Environment.getExternalStorageDirectory().getPath();
                    } else {
                        parentDirectory = "/storage/" + storageSpinner.getSelectedItem().toString();
                        Log.e("parentdirectory", parentDirectory + "");

                    }
                    createAlbum(parentDirectory, albumNameField.getText().toString());
                }
                // Only a plain AlbumFragment reloads here; an AlbumFragment2 left in the frame by
                // an open search is not refreshed.
                Fragment mf = getSupportFragmentManager().findFragmentByTag("album");
                if (mf instanceof AlbumFragment) {
                    ((AlbumFragment) mf).loadAlbums();
                }
                addAlbumDialog.dismiss();
            }
        });


        addAlbumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addAlbumDialog.show();
    }

    /**
     * Captures the generic type List<String> so Gson can keep it at runtime.
     */
    class StringListToken extends TypeToken<List<String>> {
    }

    /**
     * Appends "/PhotoGallery/Pictures/" and the album name to the parent path, then creates any
     * missing parent folders too.
     */
    public void createAlbum(String parentLocation, String albumName) {
        File albumFolder = new File(parentLocation + "/PhotoGallery/Pictures/" + albumName);
        // An existing directory is left untouched; an existing plain file at that path makes
        // mkdirs return false.
        if (albumFolder.exists() && albumFolder.isDirectory()) {
            Log.e("is directory", "true");
        } else {
            try {
                // A false result is only printed; callers get no signal and carry on to reload the
                // albums.
                boolean result = albumFolder.mkdirs();
                if (result) {
                    System.out.println("Album created");
                } else {
                    System.out.println("Album is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPlaceholder() {

    }

    /**
     * Stores the grid column count under the key "param_valid_column", then refreshes attached
     * fragments so they can pick it up.
     */
    public void saveColumnCount(int column_count) {
        IntSettingsStore.setColumnCount(getApplicationContext(), "param_valid_column", column_count);
        refreshFragments();
    }

    public void setAppTitle() {
        titleView.setText(R.string.app_name);
    }

    /**
     * Switches the bottom bar from the album tabs to the photo actions and shows the back arrow;
     * updateSelectionBar with a count of "0" switches it back.
     */
    public void startSelectionMode() {
        addButton.setVisibility(View.GONE);
        bottomAlbumsLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        bottomPhotosLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The count arrives as text and must be a decimal integer, or parseInt throws
     * NumberFormatException. For example, "3" shows the photo actions and back arrow, and "0"
     * restores the tabs and the add button.
     */
    public void updateSelectionBar(String count) {
        if (Integer.parseInt(count) > 0) {
            addButton.setVisibility(View.GONE);
            bottomAlbumsLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            bottomPhotosLayout.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            bottomAlbumsLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            bottomPhotosLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only results with RESULT_OK are handled; codes 49 and 51 just refresh, while code 50 also
     * rebuilds the options menu on Honeycomb and later and reloads the album list first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 49) {
                refreshFragments();
            }
            if (requestCode == 50) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
                Fragment mf = getSupportFragmentManager().findFragmentByTag("album");
                if (mf instanceof AlbumFragment) {
                    ((AlbumFragment) mf).loadAlbums();
                }
                refreshFragments();
            }
            if (requestCode == 51) {
                refreshFragments();
            }

        }

    }

    /**
     * Checks the photo and album tags independently, so both fragments refresh when both are
     * attached.
     */
    public void refreshFragments() {
        Fragment mf = getSupportFragmentManager().findFragmentByTag("photo");
        Fragment af = getSupportFragmentManager().findFragmentByTag("album");
        // Fragments restored after a rotation have no views yet; they load when they get them.
        if (mf instanceof PhotosTabFragment && mf.getView() != null) {
            ((PhotosTabFragment) mf).refreshPhotos();
        }
        if (af instanceof AlbumFragment && af.getView() != null) {
            ((AlbumFragment) af).loadAlbums();
        }
    }

    /**
     * Select all goes to whichever of the photo or hidden fragments is attached; when neither is,
     * the tap does nothing.
     */
    public void toggleSelectAll() {
        Fragment mf = getSupportFragmentManager().findFragmentByTag("photo");
        Fragment mh = getSupportFragmentManager().findFragmentByTag("hide");
        if (mf instanceof PhotosTabFragment)
            ((PhotosTabFragment) mf).toggleSelectAll();
        if (mh instanceof HiddenPhotosFragment)
            ((HiddenPhotosFragment) mh).toggleSelectAll();
    }

    public void unhideSelected() {
        Fragment mh = getSupportFragmentManager().findFragmentByTag("hide");
        if (mh instanceof HiddenPhotosFragment)
            ((HiddenPhotosFragment) mh).unhideSelected();
    }

    /**
     * Share, hide, delete and move all act on the photos fragment's own selection; this activity
     * keeps no selected items itself.
     */
    public void sharePhotos() {
        Fragment mf = getSupportFragmentManager().findFragmentByTag("photo");
        if (mf instanceof PhotosTabFragment)
            ((PhotosTabFragment) mf).shareSelected();
    }

    public void hidePhotos() {
        Fragment mf = getSupportFragmentManager().findFragmentByTag("photo");
        if (mf instanceof PhotosTabFragment)
            ((PhotosTabFragment) mf).hideSelected();

    }

    public void deletePhotos() {
        Fragment mf = getSupportFragmentManager().findFragmentByTag("photo");
        if (mf instanceof PhotosTabFragment)
            ((PhotosTabFragment) mf).deleteSelected();
    }

    public void moveToAlbum() {
        Fragment mf = getSupportFragmentManager().findFragmentByTag("photo");
        if (mf instanceof PhotosTabFragment)
            ((PhotosTabFragment) mf).moveSelected();
    }

    /**
     * Results arrive in the same order as the requested permissions, so grantResults[0] belongs to
     * permissions[0].
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, and only request code 1 triggers a reload.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("result", "Permission: " + permissions[0] + "was " + grantResults[0]);
            if (requestCode == 1) {
                Fragment af = getSupportFragmentManager().findFragmentByTag("album");
                if (af instanceof AlbumFragment) {
                    ((AlbumFragment) af).loadAlbums();
                }
                refreshFragments();
            }
        }

    }

    /**
     * Resets all four tabs to their plain icons and white labels; the show methods call this
     * before highlighting the one they select.
     */
    public static void resetTabColors() {
        photosIcon.setImageResource(R.drawable.overlapping);
        albumsIcon.setImageResource(R.drawable.folder);
        unhideIcon.setImageResource(R.drawable.unhide);
        memoriesIcon.setImageResource(R.drawable.memories);
        photosLabel.setTextColor(Color.parseColor("#FFFFFF"));
        memoriesLabel.setTextColor(Color.parseColor("#FFFFFF"));
        unhideLabel.setTextColor(Color.parseColor("#FFFFFF"));
        albumsLabel.setTextColor(Color.parseColor("#FFFFFF"));
    }
}
