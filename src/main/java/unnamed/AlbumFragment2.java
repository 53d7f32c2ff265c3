/*
 * Shows the device's albums in a RecyclerView list, grouping stored photo and video entries by
 * album id on a background thread. onCreateView inflates the layout and calls setupAlbumList,
 * which starts an AlbumLoadTask only once storage permission is held. The task reads JSON lists
 * from AlbumJsonStore, merges the entries into the shared albums field, sorts them and can move
 * the camera album first. Back on the UI thread it hides the loading bar and attaches an
 * AlbumAdapter. onDestroy cancels a task that is still running, so its result is not delivered.
 */
package unnamed;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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

public class AlbumFragment2 extends Fragment {

    /**
     * Replaced with a new list at the start of each load and filled from the background thread.
     * The adapter is handed this same list in onPostExecute.
     */
    public ArrayList<AlbumData> albums;



    // AlmumList loading task
    public AlbumLoadTask loadTask;

    AlbumAdapter adapter;
    RecyclerView albumList;
    ProgressBar loadingBar;

    // for recyclerview
    LinearLayoutManager layoutManager;

    View rootView;

    // for utility
    public boolean pendingRefresh = false;
    ProgressDialog progressDialog = null;

    public static final String photoDirectory = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";

    Gson gson = new Gson();
    /**
     * Gson cannot see generic types at runtime, so this Type carries List<PhotoData> into
     * fromJson. The decoded list is assigned to ArrayList variables.
     */
    Type albumListType = new AlbumListTypeToken().getType();
    PhotoSettings networkChecker;

    /**
     * Written by the background load from networkChecker. Only when it is true are album names
     * copied into MainActivity.albumNames.
     */
    Boolean networkAvailable = false;

    public AlbumFragment2() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be set before setupAlbumList, which looks up the list and the loading bar
        // inside it.
        rootView = inflater.inflate(R.layout.fragment_album, container, false);
        setHasOptionsMenu(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getActivity().invalidateOptionsMenu();
        setupAlbumList();
        return rootView;
    }

    // should be called when this fragment is first created
    public void setupAlbumList() {
        networkChecker = new PhotoSettings(getActivity());
        albumList = (RecyclerView) rootView.findViewById(R.id.listAlbum);
        albumList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        albumList.setLayoutManager(layoutManager);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        // Without permission a request is shown and no load starts here, so the list stays without
        // an adapter.
        if (hasStoragePermission()) {
            // Load album
            loadTask = new AlbumLoadTask();
            loadTask.execute();
        }
    }

    /**
     * Below Android M permissions are granted at install, so the result is true. From M on, a
     * missing grant triggers a request with code 1 and returns false at once, without waiting for
     * the user's answer.
     */
    public boolean hasStoragePermission(){
        boolean hasStorage = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.v("sdcard==>", "Permission is granted");
        }else {

            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard==>", "Permission is granted");

            } else {

                Log.v("sdcard==>", "Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(),new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                hasStorage = false;
            }
        }
        return hasStorage;
    }

    /**
     * Builds the album list off the UI thread and attaches the adapter when done. The build reads
     * the stores through the context taken when the task is made, so it does not need the
     * fragment to stay attached.
     */
    public class AlbumLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Taken from getActivity on the UI thread when setupAlbumList builds the task.
         */
        final Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // prepare loading animation and show the loading bar
            Animation animRotate = null;
            // Any failure while preparing the bar is swallowed, so the load still runs.
            try {
                animRotate = AnimationUtils.loadAnimation(getActivity(), R.anim.clockwise_refresh);
                animRotate.setRepeatCount(Animation.INFINITE);
                loadingBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            albums = new ArrayList<>();

            // build album list
            albums = new ArrayList<>();

            buildAlbums();

            return null;
        }

        /**
         * Groups entries into albums by albumId. Each entry is wrapped in a candidate AlbumData,
         * and since equals compares ids only, contains and indexOf find the album it belongs to.
         * The first entry of an album fixes its path, date and rotation; later entries only join
         * its photos. Example: images A(id 5), B(id 7), C(id 5) give album 5 with [A, C] and album
         * 7 with [B], in that first-seen order before sorting.
         */
        private void buildAlbums() {
            AlbumData album;
            ArrayList<PhotoData> photo_data;
            AlbumCoverFinder coverFinder = new AlbumCoverFinder();

            ArrayList<PhotoData> imageDatas;
            ArrayList<PhotoData> videoDatas;
            // An empty stored string means no images and yields an empty list instead of being
            // passed to Gson.
            if (AlbumJsonStore.getImageList(context).equals("")) {
                imageDatas = new ArrayList<>();

            } else {
                imageDatas = (gson.fromJson(AlbumJsonStore.getImageList(context), albumListType));

            }

            // fromJson can return null, for instance for the text null, so both null and empty
            // skip the loop.
            if (imageDatas != null && imageDatas.size() > 0) {
                for (int i = 0; i < imageDatas.size(); i++) {
                    photo_data = new ArrayList<PhotoData>();
                    album = new AlbumData();
                    album.setAlbumId(imageDatas.get(i).getAlbumId());
                    album.setAlbumName(imageDatas.get(i).getAlbumName());
                    album.setAlbumPath(imageDatas.get(i).getImagePath());
                    album.setAddedDate((imageDatas.get(i).getCreatedDate()));
                    album.setRotate(imageDatas.get(i).getRotate());
                    if (!albums.contains(album)) {

                        // The count comes from coverFinder for the album id, not from the photos
                        // list, which holds only one entry at this point.
                        album.setPhotoCount(coverFinder.getImageCount(album.getAlbumId(), context));
                        album.setAlbumType("0");
                        album.setType(1);
                        photo_data.add(imageDatas.get(i));
                        album.setPhotos(photo_data);
                        albums.add(album);

                    } else {
                        // contains has just succeeded, so pos is found, and the indexOf in the
                        // next line gives the same index.
                        int pos = albums.indexOf(album);
                        if (pos != -1) {

                            albums.get(albums.indexOf(album)).getPhotos().add(imageDatas.get(i));


                        }
                    }
                }

            }

            // Videos are merged in only when the stored setting is 1. Since equality uses albumId
            // alone, a video whose album id already came from the image list joins that image
            // album and keeps its type "0" and its image count.
            int videopref = IntSettingsStore.getVideoIncluded(context, "param_valid_video_included");

            if (videopref == 1) {

                if (AlbumJsonStore.getVideoList(context).equals("")) {
                    videoDatas = new ArrayList<>();

                } else {
                    videoDatas = (gson.fromJson(AlbumJsonStore.getVideoList(context), albumListType));

                }


                if (videoDatas != null && videoDatas.size() > 0) {
                    for (int i = 0; i < videoDatas.size(); i++) {
                        photo_data = new ArrayList<PhotoData>();
                        album = new AlbumData();
                        album.setAlbumId(videoDatas.get(i).getAlbumId());
                        album.setAlbumName(videoDatas.get(i).getAlbumName());
                        album.setAlbumPath(videoDatas.get(i).getImagePath());
                        album.setAddedDate((videoDatas.get(i).getCreatedDate()));
                        album.setRotate(videoDatas.get(i).getRotate());
                        if (!albums.contains(album)) {

                            album.setPhotoCount(coverFinder.getVideoCount(album.getAlbumId(), context));
                            album.setAlbumType("1");
                            album.setType(1);
                            photo_data.add(videoDatas.get(i));
                            album.setPhotos(photo_data);
                            albums.add(album);

                        } else {
                            int pos = albums.indexOf(album);
                            if (pos != -1) {

                                albums.get(albums.indexOf(album)).getPhotos().add(videoDatas.get(i));

                            }
                        }
                    }

                }

            }


            // Sorting needs every addedDate to be non-null. It compares the date strings, so the
            // order is by text, and it is newest first only when the stored format sorts that way.
            if (albums != null) {
                if (albums.size() > 0) {
                    Collections.sort(albums, new AlbumDateComparator());

                    networkAvailable = networkChecker.isNetworkAvailable();
                    if (networkAvailable == true ) {
                        for(int i=0;i< albums.size();i++) {

                            // Album names are added once each to the shared
                            // MainActivity.albumNames list, so repeated loads do not duplicate
                            // them.
                            if (MainActivity.albumNames.indexOf(albums.get(i).getAlbumName()) == -1) {
                                MainActivity.albumNames.add(albums.get(i).getAlbumName());
                            }
                            albums.get(i).setType(1);
                        }
                    }

                    int camerapref = IntSettingsStore.getCameraFirst(context, "param_valid_camera_first");
                    // With the camera-first setting at 1, the first album named camera in any
                    // letter case is copied and moved to index 0. The rest keep their date order.
                    if (camerapref == 1) {


                        for(int i=0;i< albums.size();i++){

                            if(albums.get(i).getAlbumName().equalsIgnoreCase("camera")){
                                AlbumData album1 = new AlbumData();
                                album1.setAlbumId(albums.get(i).getAlbumId());
                                album1.setAlbumName(albums.get(i).getAlbumName());
                                album1.setAlbumPath(albums.get(i).getAlbumPath());
                                album1.setAddedDate((albums.get(i).getAddedDate()));
                                album1.setRotate(albums.get(i).getRotate());
                                album1.setPhotoCount(albums.get(i).getPhotoCount());
                                album1.setAlbumType(albums.get(i).getAlbumType());
                                album1.setPhotos(albums.get(i).getPhotos());
                                album1.setType(albums.get(i).getType());

                                // Removing before inserting at 0 keeps the list size the same. The
                                // break stops the loop because every index after the move has
                                // shifted.
                                albums.remove(i);
                                albums.add(0, album1);
                                break;
                            }
                        }
                    }


                }
            }

        }

        /**
         * Runs on the UI thread after the build. It is not called if the task was cancelled, so a
         * destroyed fragment gets no adapter.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hide loading animation
            loadingBar.setVisibility(View.GONE);
            // Set up album list

            adapter = new AlbumAdapter(getActivity(), albums, AlbumFragment2.this);
            albumList.setAdapter(adapter);
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
            super.onProgressUpdate(values);
        }

        class AlbumDateComparator implements Comparator {
            @Override
            public int compare(Object o1, Object o2) {
                return compareDates((AlbumData) o1, (AlbumData) o2);

            }

            public int compareDates(AlbumData o1, AlbumData o2) {

                // The arguments are reversed, so later strings come first, giving a descending
                // order.
                return (o2.getAddedDate().compareTo(o1.getAddedDate()));


            }
        }
    }

    // captures the generic list type for Gson
    class AlbumListTypeToken extends TypeToken<List<PhotoData>> {
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the background build; a finished task is left alone.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(true);

        super.onDestroy();
    }

}
