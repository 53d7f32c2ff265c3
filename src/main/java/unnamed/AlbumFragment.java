/*
 * Builds the album grid on a background task from photo and video lists stored as JSON, then shows
 * it in a two-column RecyclerView through AlbumAdapter. loadAlbums sets up the grid and starts
 * LoadAlbumsTask only when storage permission is held; otherwise it requests the permission and
 * loads nothing on that call. The background step fills the albums field by grouping entries into
 * AlbumData objects, sorting them newest first and optionally moving the camera album to the
 * front. The post-execute step then hands that list to a new adapter on the UI thread. Album names
 * from the photo list are also appended to the static MainActivity.albumNames list, and onDestroy
 * cancels a task that is still running.
 */
package unnamed;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import appalert.mygallery.photos.gallery.MainActivity;
import appalert.mygallery.photos.gallery.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumFragment extends Fragment {
    View rootView;
    RecyclerView recyclerView;
    AlbumAdapter adapter;
    public static final String albumDir = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
    ProgressBar progressBar;
    PhotoSettings networkChecker;
    /**
     * Kept so onDestroy can cancel a load in progress. Each loadAlbums call that has permission
     * replaces it with a new task.
     */
    public LoadAlbumsTask loadTask = null;
    /**
     * Written on the worker thread by buildAlbums and read on the UI thread by showAlbums after
     * the task finishes.
     */
    public ArrayList<AlbumData> albums;
    public boolean isLoading = false;
    ProgressDialog progressDialog = null;
    Gson gson = new Gson();
    /**
     * Shared by both JSON parses below, so both stored lists must be JSON arrays of PhotoData.
     */
    Type listType = new AlbumListTypeToken().getType();
    Boolean networkAvailable = false;


    public AlbumFragment() {

    }

    /**
     * Subclassing TypeToken keeps the generic argument List<PhotoData> at runtime, so Gson can
     * read it through getType.
     */
    class AlbumListTypeToken extends TypeToken<List<PhotoData>> {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_album, container, false);
        setHasOptionsMenu(true);

        // Rebuilds the host activity's options menu so that it includes this fragment's items.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            getActivity().invalidateOptionsMenu();
        }
        loadAlbums();

        return rootView;
    }

    /**
     * Needs rootView, so it works only after onCreateView has inflated it. Each call looks up the
     * views again and sets a fresh two-column layout manager before deciding whether to load.
     */
    public void loadAlbums() {
        networkChecker = new PhotoSettings(getActivity());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listAlbum);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        progressBar =  (ProgressBar) rootView.findViewById(R.id.pb_loading);

        if(hasStoragePermission())
        {
            loadTask = new LoadAlbumsTask();
            loadTask.execute();
        }
    }
    /**
     * Below Android M, storage permission comes with installation and counts as granted. From M on
     * it is checked at runtime; if it is missing, a request with code 1 goes out through the
     * activity and false is returned while the user decides.
     */
    public boolean hasStoragePermission() {
        boolean ret = true;
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            Log.v("sdcard==>", "Permission is granted");
        } else  if(getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.v("sdcard==>", "Permission is granted");
        } else {
            Log.v("sdcard==>", "Permission is revoked");
            ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
            ret = false;
        }
        return ret;
    }
    @Override
    public void onDestroy(){
        // Cancelling with interruption stops onPostExecute from running, so showAlbums never
        // touches the views of a destroyed fragment.
        if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    public class LoadAlbumsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try
            {
                Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.clockwise_refresh);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                // Shows the progress bar before loading. Any failure here is ignored and the load
                // goes on.
                progressBar.setVisibility(View.VISIBLE);
            }catch (Exception e)
            {
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            return buildAlbums(arg0);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            showAlbums(result);
        }

        protected Void buildAlbums(Void... arg0) {
            albums = new ArrayList<AlbumData>();

            AlbumCoverFinder cf = new AlbumCoverFinder();

            ArrayList<PhotoData> photos = null;
            // An empty stored string stands for no photos and skips parsing; anything else must
            // parse as a list of PhotoData.
            if (AlbumJsonStore.getImageList(getActivity()).equals("")) {

                photos = new ArrayList<PhotoData>();
            } else {
                photos = gson.fromJson(AlbumJsonStore.getImageList(getActivity()), listType);
            }

            if (photos != null && photos.size() > 0) {
                for (int j = 0; j < photos.size(); j++) {

                    // Records each album name once, in first-seen order.
                    if (MainActivity.albumNames.indexOf(photos.get(j).getAlbumName()) == -1) {
                        MainActivity.albumNames.add(photos.get(j).getAlbumName());
                    }

                    ArrayList<PhotoData> items = new ArrayList<PhotoData>();
                    AlbumData next = new AlbumData();
                    next.setAlbumId(photos.get(j).getAlbumId());
                    next.setAlbumName(photos.get(j).getAlbumName());
                    next.setAlbumPath(photos.get(j).getImagePath());
                    next.setAddedDate(photos.get(j).getCreatedDate());
                    next.setRotate(photos.get(j).getRotate());


                    // Grouping depends on AlbumData.equals, which contains and indexOf use. The
                    // first photo of a group sets the album's cover path, date and rotation and
                    // starts its photo list, and later equal entries only join that list. For
                    // entries A1, B1, A2, where A1 and A2 compare equal as albums, the result is
                    // album A with A1 and A2, then album B with B1. The count shown comes from
                    // AlbumCoverFinder, not from this grouping.
                    if (!albums.contains(next)) {
                        next.setPhotoCount(cf.getImageCount(next.getAlbumId(), getActivity()));
                        next.setAlbumType( "0");
                        next.setType(1);
                        items.add(photos.get(j));
                        next.setPhotos(items);
                        albums.add(next);

                    } else {
                        if (albums.indexOf(next) != -1) {
                            // getPhotos returns the same ArrayList stored by setPhotos, so photos
                            // are added to the album in place.
                            items = albums.get(albums.indexOf(next)).getPhotos();
                            items.add(photos.get(j));
                        }
                    }
                }
            }
            // Lade Videos freigestellt//Videos included

            if (IntSettingsStore.getVideoIncluded(getActivity(), "param_valid_video_included")==1)
            {
                // Reached only when the stored video-included setting equals 1.
                ArrayList<PhotoData> videos = null;

                if (AlbumJsonStore.getVideoList(getActivity()).equals("")) {
                    videos = new ArrayList<PhotoData>();
                } else {
                    videos = gson.fromJson(AlbumJsonStore.getVideoList(getActivity()), listType);
                }
                // Videos are grouped the same way but get album type "1" and a count from
                // getVideoCount. A video whose album equals an existing photo album is added to
                // that album's list, and that album keeps type "0" and its photo count.
                if (videos != null && videos.size() > 0) {
                    for (int j = 0; j < videos.size(); j++)
                     {
                        ArrayList<PhotoData> items1 = new ArrayList<PhotoData>();
                        AlbumData next = new AlbumData();
                        next.setAlbumId(videos.get(j).getAlbumId());
                        next.setAlbumName(videos.get(j).getAlbumName());
                        next.setAlbumPath(videos.get(j).getImagePath());
                        next.setAddedDate(videos.get(j).getCreatedDate());
                        next.setRotate(videos.get(j).getRotate());

                        if (!albums.contains(next)) {

                            next.setPhotoCount(cf.getVideoCount(next.getAlbumId(), getActivity()));
                            next.setAlbumType( "1");
                            next.setType(1);
                            items1.add(videos.get(j));
                            next.setPhotos(items1);
                            albums.add(next);

                        } else {
                            if (albums.indexOf(next) != -1) {
                                items1 = albums.get(albums.indexOf(next)).getPhotos();
                                items1.add(videos.get(j));
                            }
                        }
                    }
                }
            }

            if (albums != null && albums.size() > 0) {
                AlbumDateComparator comparator = new AlbumDateComparator();


                // AlbumDateComparator orders by added date, newest first.
                Collections.sort(albums, comparator);
                networkAvailable = networkChecker.isNetworkAvailable();
                if (networkAvailable)
                {
                    for (int i = 0; i < albums.size(); i++) {
                        albums.get(i).setType(1);
                    }
                }
                if (IntSettingsStore.getCameraFirst(getActivity(), "param_valid_camera_first") == 1)//camera will be come at list first
                {
                    // Only the first album named camera, ignoring case, moves. It is rebuilt as a
                    // new AlbumData that shares the same photo list, removed, and inserted at
                    // index 0. The method returns at once, so the loop never runs on shifted
                    // indices. For X, Camera, Y the result is Camera, X, Y.
                    for (int i = 0; i < albums.size(); i++) {
                        if (albums.get(i).getAlbumName().equalsIgnoreCase("camera")) {
                            AlbumData album = new AlbumData();
                            album.setAlbumId(albums.get(i).getAlbumId());
                            album.setAlbumName(albums.get(i).getAlbumName());
                            album.setAlbumPath(albums.get(i).getAlbumPath());
                            album.setAddedDate(albums.get(i).getAddedDate());
                            album.setRotate(albums.get(i).getRotate());
                            album.setPhotoCount(albums.get(i).getPhotoCount());
                            album.setAlbumType(albums.get(i).getAlbumType());
                            album.setPhotos(albums.get(i).getPhotos());
                            album.setType(albums.get(i).getType());
                            albums.remove(i);
                            albums.add(0, album);
                            return null;
                        }
                    }
                }
            }
            return null;
        }

        protected void updateProgress(Void... values) {
            super.onProgressUpdate(values);

        }

        /**
         * Runs on the UI thread after buildAlbums. Each finished load builds a new AlbumAdapter
         * over the albums list and this fragment and puts it into the grid.
         */
        protected void showAlbums(Void result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            adapter = new AlbumAdapter(getActivity(), albums,AlbumFragment.this);

            recyclerView.setAdapter(adapter);
        }

        class AlbumDateComparator implements Comparator {

            @Override
            public int compare(Object arg0, Object arg1) {
                return compareByDate(((AlbumData) arg0), ((AlbumData) arg1));
            }

            public int compareByDate(AlbumData arg0, AlbumData arg1) {

                // The arguments are swapped so a later date sorts first. For albums dated d1
                // before d2, compare returns d2 compared with d1, a positive value, which puts d2
                // ahead.
                return arg1.getAddedDate().compareTo(arg0.getAddedDate());
            }
        }
    }
}
