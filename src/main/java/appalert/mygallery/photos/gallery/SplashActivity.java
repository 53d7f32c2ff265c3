/*
 * Shows a splash screen and then merges the device's images and videos into two JSON lists kept by
 * AlbumJsonStore before opening MainActivity. onCreate checks storage permission. When it is held,
 * loadMediaAndStart runs at once; otherwise it runs from the permission callback once the grant
 * arrives. That method first loads each stored list and queries MediaStore. Then it adds each row
 * as a PhotoData not already in the list, writes the list back as JSON and finally starts the main
 * screen.
 */
package appalert.mygallery.photos.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumJsonStore;
import unnamed.PhotoData;

public class SplashActivity extends Activity {
	private static int splashDelay = 3000;
	/**
	 * One Gson instance both reads the stored JSON lists and writes them back.
	 */
	Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		startIfPermitted();
	}

	public void startIfPermitted() {

		if (checkStoragePermission()) {
			loadMediaAndStart();
		}

	}

	/**
	 * Only a granted first result for request code 1 (the code checkStoragePermission asks with)
	 * resumes loading. After a denial nothing else is called, so the splash screen stays showing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			Log.e("result", "Permission: " + permissions[0] + "was " + grantResults[0]);
			if (requestCode == 1) {
				loadMediaAndStart();
			}
		}
	}

	public void loadMediaAndStart() {


		// Gson needs the full generic type to build PhotoData objects instead of plain maps. The
		// anonymous TypeToken subclass captures List<PhotoData> at runtime.
		Type imgType = new ImageTypeToken().getType();
		ArrayList<PhotoData> imgList;

		// An empty stored string means no earlier scan, so the list starts empty. Otherwise
		// entries from earlier runs are kept, and this scan only adds to them.
		if (AlbumJsonStore.getImageList(SplashActivity.this).equals("")) {
			imgList = new ArrayList<>();
		} else {
			imgList = gson.fromJson(AlbumJsonStore.getImageList(SplashActivity.this), imgType);
		}


		Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection1 = {
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.DATE_MODIFIED,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.ORIENTATION
		};
		// Rows come newest-taken first. The cursor may be null, and then the stored image list is
		// left as it was.
		Cursor cursor = getContentResolver().query(contentUri, projection1, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

		if (cursor != null) {
			int folderColumn = cursor.getColumnIndex(
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

			int folderIdColumn = cursor.getColumnIndex
					(MediaStore.Images.Media.BUCKET_ID);
			int picNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
			int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

			// Each row is read by absolute position, so the loop walks 0 to count-1 without
			// depending on where the cursor started.
			for (int i = 0; i < cursor.getCount(); i++) {

				cursor.moveToPosition(i);
				String date = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));

				String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));

				String imgName = cursor.getString(picNameColumn);
				String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

				// Failures are caught per item, so one bad row is skipped and printed while the
				// rest are still added.
				try {
					PhotoData item = new PhotoData();
					item.setImagePath(imgPath);
					item.setImageName(imgName);
					// A missing date falls back to the current time in milliseconds, written as a
					// decimal string to match the string dates stored elsewhere.
					if (date == null) {
						item.setCreatedDate("" + System.currentTimeMillis());
					} else {
						item.setCreatedDate(date);
					}
					if (dateModified == null) {
						item.setAddedDate("" + System.currentTimeMillis());
					} else {
						item.setAddedDate(dateModified);
					}
					item.setAlbumName(cursor.getString(folderColumn));
					item.setAlbumId(cursor.getString(folderIdColumn));
					// Album type "0" marks an image and "1" a video in the shared PhotoData list
					// format.
					item.setAlbumType("0");
					item.setResolution("");
					item.setRotate(0);
					// How duplicates are found depends on PhotoData's equals, because contains
					// uses it. Items already in the stored list are not added again.
					if (!imgList.contains(item)) {
						imgList.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// The whole merged list, old and new entries, replaces the stored JSON in one write.
			AlbumJsonStore.setImageList(getApplicationContext(), gson.toJson(imgList));


			cursor.close();
		}

		// Videos go through the same load, query, merge and save steps, into their own stored
		// list.
		Type videoType = new VideoTypeToken().getType();
		ArrayList<PhotoData> videoList;

		if (AlbumJsonStore.getVideoList(SplashActivity.this).equals("")) {
			videoList = new ArrayList<>();
		} else {
			videoList = gson.fromJson(AlbumJsonStore.getVideoList(SplashActivity.this), videoType);
		}

		Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] videoProjection = {
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATE_TAKEN,
				MediaStore.Video.Media.DATE_MODIFIED,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.RESOLUTION
		};

		Cursor videoCursor = getContentResolver().query(videoUri, videoProjection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");

		if (videoCursor != null) {
			int folderColumn = videoCursor.getColumnIndex(
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

			int folderIdColumn = videoCursor.getColumnIndex
					(MediaStore.Video.Media.BUCKET_ID);
			int picNameColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
			int videoSizeColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
			int durationColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION);

			for (int i = 0; i < videoCursor.getCount(); i++) {

				videoCursor.moveToPosition(i);
				String date = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));

				String dateModified = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
				String videoName = videoCursor.getString(picNameColumn);
				String videoPath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

				try {

					PhotoData item = new PhotoData();
					item.setImagePath(videoPath);
					item.setImageName(videoName);
					if (date == null) {
						item.setCreatedDate("" + System.currentTimeMillis());
					} else {
						item.setCreatedDate(date);
					}
					if (dateModified == null) {
						item.setAddedDate("" + System.currentTimeMillis());
					} else {
						item.setAddedDate(dateModified);
					}

					item.setAlbumName(videoCursor.getString(folderColumn));
					item.setAlbumId(videoCursor.getString(folderIdColumn));
					item.setAlbumType("1");

					// The resolution is stored as MediaStore's own string, for example
					// "1920x1080".
					String vSize = videoCursor.getString(videoSizeColumn);
					item.setResolution(vSize);

					long millSeconds = videoCursor.getLong(durationColumn);

					// Example: 3,725,000 ms gives 3725 s mod 60 = 5 seconds, 62 min mod 60 = 2
					// minutes and 1 hour.
					int seconds = (int) (millSeconds / 1000) % 60;

					int minutes = (int) ((millSeconds / (1000 * 60)) % 60);

					int hours = (int) ((millSeconds / (1000 * 60 * 60)) % 24);

					item.setDurationMillis(millSeconds);
					item.setRotate(0);
					if (!videoList.contains(item)) {
						videoList.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


			}

			AlbumJsonStore.setVideoList(getApplicationContext(), gson.toJson(videoList));
			videoCursor.close();
		}

		// Runs only after both lists are saved, so MainActivity sees the merged data. Finishing
		// removes the splash from the back stack.
		startActivity(new Intent(SplashActivity.this, MainActivity.class));
		SplashActivity.this.finish();

	}

	/**
	 * Runtime grants exist only from API 23 (M). Below that the manifest permission is enough, so
	 * true is returned at once.
	 */
	public boolean checkStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				Log.v("sdcard", "Permission is granted");
				return true;
			} else {

				Log.v("sdcard", "Permission is revoked");
				// Request code 1 is the value onRequestPermissionsResult checks before it resumes
				// loading.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				return false;
			}
		} else {
			Log.v("sdcard", "Permission is granted");
			return true;
		}

	}

	/**
	 * Both tokens give the same List<PhotoData> type, one used for videos and one for images.
	 */
	class VideoTypeToken extends TypeToken<List<PhotoData>> {
	}

	class ImageTypeToken extends TypeToken<List<PhotoData>> {
	}
}
