/*
 * Lists every image in the device's external media store as a photo grid. The activity inflates
 * the layout, attaches an empty PhotoGridAdapter and starts LoadPhotosTask. The task queries image
 * paths off the main thread into the shared photos field. Its onPostExecute then hides the
 * progress bar and passes that list to the adapter.
 */
package appalert.mygallery.photos.gallery;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Random;

import unnamed.BaseActivity;
import unnamed.PhotoData;
import unnamed.PhotoGridAdapter;

public class GridLoutActivity extends BaseActivity {
    PhotoGridAdapter adapter;
    GridView gridView;
    ArrayList<PhotoData> photos;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unhidephoto);
        this.gridView = (GridView) findViewById(R.id.gridUnhidePhoto);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        this.adapter = new PhotoGridAdapter(getApplicationContext());
        this.gridView.setAdapter(this.adapter);
        Log.i("gridlayout==>", "true");

        // The adapter is attached before the task starts, so the grid shows nothing and the
        // progress bar stays visible until onPostExecute fills it.
        new LoadPhotosTask().execute();

        Random random = new Random();
         int r1 = random.nextInt(5);
        Log.i("gridLayout==>","newactivityl"+r1);
    }

    public class LoadPhotosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            // The list is rebuilt on every run and read later by onPostExecute; AsyncTask makes
            // the background writes visible to the main thread.
            GridLoutActivity.this.photos = new ArrayList<>();
            String[] projection = {"_data", "title", "datetaken", "date_modified", "bucket_display_name", "bucket_id"};
            // Null selection and arguments match every image, sorted oldest-taken first; if the
            // query returns null, photos stays an empty list and the grid is simply empty.
            Cursor cursor = GridLoutActivity.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken ASC");
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // Only the _data path column is read from each row; getColumnIndexOrThrow sits
                    // outside the try, so a missing column ends the loop instead of skipping one
                    // row.
                    String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    try {
                        PhotoData photoData = new PhotoData();
                        photoData.setImagePath(imagePath);
                        GridLoutActivity.this.photos.add(photoData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
            return null;
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread, so touching the views here is allowed, unlike in
            // doInBackground.
            GridLoutActivity.this.progressBar.setVisibility(View.GONE);
            GridLoutActivity.this.adapter.setPhotos(GridLoutActivity.this.photos);
        }
    }
}
