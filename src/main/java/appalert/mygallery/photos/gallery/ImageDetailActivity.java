/*
 * Shows a details screen for one image, built from Intent extras and from the file on disk.
 * bindDetails reads the extras and fills the text rows with the file's name, its dates, its size
 * and its rotation. It decodes the image for its pixel size only when the album type is "0", and
 * hides the resolution row otherwise. formatSize turns a whole-KB count into a two-decimal KB or
 * MB label. Tapping the back row or pressing the back key both finish with RESULT_OK.
 */
package appalert.mygallery.photos.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Random;

public class ImageDetailActivity extends Activity {
    LinearLayout backLayout;
    String resolution;
    int rotation;
    TextView addedView,createdView,noLocationView,orientationView,pathView,resolutionView,sizeView,titleView;

    String addedDate;
    String albumType;
    String createDate;
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagedetail);
        bindDetails();

        Random random = new Random();
        int r1 = random.nextInt(5);
        Log.e("newactvitiy", "newactivityl" + r1);
    }

    public void bindDetails() {
        // The caller must supply the imagepath and albumtype extras; if either is absent it is
        // null, and new File below or albumType.equals then throws NullPointerException.
        this.imagePath = getIntent().getStringExtra("imagepath");
        this.rotation = getIntent().getIntExtra("rotate", 0);
        this.createDate = getIntent().getStringExtra("createdate");
        this.addedDate = getIntent().getStringExtra("addeddate");
        this.albumType = getIntent().getStringExtra("albumtype");
        this.resolution = getIntent().getStringExtra("resolution");
        backLayout =  findViewById(R.id.loutBack);
        this.createdView =  findViewById(R.id.tvCreated);
        this.addedView =  findViewById(R.id.tvAdded);
        this.noLocationView =  findViewById(R.id.tvNoLocation);
        this.titleView =  findViewById(R.id.tvTitle);
        this.sizeView =  findViewById(R.id.tvSize);
        this.orientationView =  findViewById(R.id.tvOrientation);
        this.resolutionView =  findViewById(R.id.tvResolution);
        this.pathView =  findViewById(R.id.tvPath);
        File imgFile = new File(this.imagePath);
        this.titleView.setText("Title: " +  imgFile.getName());
        this.createdView.setText("Created: " + " " + this.createDate);
        this.addedView.setText("Added: " + this.addedDate);
        // File.length() gives 0 for a missing file, and integer division drops the remainder, e.g.
        // 1536000 bytes becomes 1500 KB, shown as "1.46 MB".
        this.sizeView.setText("File Size: " + formatSize((imgFile.length() / 1024)));
        this.orientationView.setText("Orientation: " + this.rotation);
        // Album type "0" is the only case that decodes the bitmap; any other value hides the
        // resolution row without reading pixels.
        if (this.albumType.equals("0")) {

            // The whole image is decoded just to read its size, so a large photo costs its full
            // bitmap in memory, and a file that cannot be decoded gives null here and hides the
            // row.
            Bitmap bitmap = BitmapFactory.decodeFile(new File(this.imagePath).getAbsolutePath());
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                this.resolutionView.setText("Resolution: " + width + " x " + height);
            } else {
                this.resolutionView.setVisibility(View.GONE);
            }
        } else {
            this.resolutionView.setVisibility(View.GONE);
        }
        this.pathView.setText("Path: " + this.imagePath);
        this.noLocationView.setText("No Location");
        bindBackListener();
    }

    // size is given in KB; shown as MB once it exceeds 1 MB
    public String formatSize(long size) {
        // Worked cases: 1500 KB gives 1.4648, shown as "1.46 MB"; exactly 1024 KB gives 1.0, which
        // is not above 1.0, so it is shown as "1024.00 KB"; 0 KB gives "0.00 KB".
        double result = size / 1024.0;
        DecimalFormat format = new DecimalFormat("0.00");
        if (result > 1.0d) {
            return format.format(result).concat(" MB");
        }
        return format.format(size).concat(" KB");
    }

    public void bindBackListener() {
        // Attached only after every view is bound, so a click cannot reach a half-filled screen.
        this.backLayout.setOnClickListener(new BackClickListener());
    }

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        public void onClick(View v) {
            // RESULT_OK is set before finish so the calling activity receives it; the back key
            // path below returns the same result.
            ImageDetailActivity.this.setResult(RESULT_OK);
            ImageDetailActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
