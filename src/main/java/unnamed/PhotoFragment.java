/*
 * Shows the device's photos in a grid with section headers and carries out move, copy, delete,
 * hide and share on the photos the user selects. The photos come from a JSON photo list kept in
 * AlbumJsonStore. LoadPhotosTask parses that list in the background, sorts it by the sort setting
 * and builds formatted PhotoData copies plus header positions and labels; onLoadFinished then
 * wraps a PhotoAdapter in a HeaderGridAdapter. Selection lives in a SparseBooleanArray shared by
 * reference between the fragment and the adapter, and the static selectionMode flag decides
 * whether a tap selects a photo or opens the viewer. Move, copy, delete and hide run as AsyncTasks
 * that change files, MediaStore rows and the stored lists through appContext, share one
 * progressDialog field, and end by calling loadPhotos to rebuild the grid.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import appalert.mygallery.photos.gallery.ImageSlidingActivity;
import appalert.mygallery.photos.gallery.MainActivity;
import appalert.mygallery.photos.gallery.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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

public class PhotoFragment extends Fragment {
	/**
	 * Static, so every instance and every adapter listener reads the same flag: when true a tap
	 * toggles selection, when false it opens the viewer. loadPhotos resets it to false.
	 */
	public static boolean selectionMode = false;
	ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	public ArrayList<PhotoData> photoItems;
	private GridView photoGrid;
	private PhotoAdapter photoAdapter;
	/**
	 * Destination folder for hidden photos; each hidden file is placed directly in it under its
	 * own file name. Built once when the class loads, from the primary external storage root.
	 */
	public static final String photoDir = Environment
			.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
	/**
	 * Header entries for the current grid, rebuilt from headerPositions and dateLabels each time
	 * the adapter is recreated.
	 */
	private ArrayList<HeaderGridAdapter.HeaderItem> headers;
	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	public LoadPhotosTask loadTask;
	ListView albumList;
	/**
	 * Albums offered by the move/copy picker; showMoveCopyDialog indexes into it with the tapped
	 * list position, so it must hold the same list albumAdapter shows.
	 */
	public ArrayList<AlbumData> albums;
	/**
	 * Keys that already have a header in the current load; a photo whose key is already here gets
	 * no new header, even when its earlier group is not next to it.
	 */
	ArrayList<String> dateKeys;
	/**
	 * Parallel to headerPositions: entry i is the text of the header placed before grid item
	 * headerPositions.get(i).
	 */
	ArrayList<String> dateLabels;
	ArrayList<Integer> headerPositions;
	View rootView;

	/**
	 * Indexed by Calendar's zero-based month, so code that adds 1 to get the month number
	 * subtracts it again when it looks a name up here.
	 */
	String[] monthNames = new String[] { "January", "February", "March",
			"April", "May", "June", "July", "August", "September", "October",
			"November", "December" };
	/**
	 * Selected grid positions. The same object is handed to PhotoAdapter, so taps recorded by the
	 * adapter change this array too; a fresh array replaces it on every load and on every
	 * select-all toggle.
	 */
	SparseBooleanArray selectedItems;
	AlbumAdapter2 albumAdapter;
	ProgressBar progressBar;
	/**
	 * True after select-all. toggleSelectAll reads it to decide which way to flip, and any single
	 * tap that leaves photos selected sets it back to false.
	 */
	boolean allSelected = false;
	/**
	 * Shared by the move, delete and hide tasks; each one creates it in onPreExecute and later
	 * updates and dismisses whatever dialog the field holds at that time.
	 */
	ProgressDialog progressDialog = null;

	// Cache that keeps nothing.
	MemoryCache memoryCache = new MemoryCache() {
		@Override
		public Resource<?> remove(Key key) {
			return null;
		}

		@Override
		public Resource<?> put(Key key, Resource<?> resource) {
			return null;
		}

		@Override
		public void setResourceRemovedListener(MemoryCache.ResourceRemovedListener listener) {
		}

		@Override
		public void clearMemory() {
		}

		@Override
		public void trimMemory(int level) {
		}

		@Override
		public int getCurrentSize() {
			return 0;
		}

		@Override
		public int getMaxSize() {
			return 0;
		}

		@Override
		public void setSizeMultiplier(float multiplier) {
		}
	};
	/**
	 * Folder that movePhotos writes into. showMoveCopyDialog and the add-album dialog set it; when
	 * the chosen path is a directory that already holds files, neither one sets it, so the
	 * previous value stays.
	 */
	String targetFolder;

	/**
	 * Gson needs this captured generic type to turn the stored JSON array into PhotoData objects
	 * rather than generic maps.
	 */
	Type photoListType = new PhotoListToken().getType();
	// Taken at create, so a move, delete or hide that outlives the screen still reaches the
	// stores and the media store.
	Context appContext;
	Gson gson = new Gson();

	/**
	 * Pixel width of one grid column, recomputed in loadPhotos from the screen width and the
	 * column count.
	 */
	private int columnWidth = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_photos, container, false);
		appContext = getActivity().getApplicationContext();

		// Photos load only when storage permission is already held; otherwise hasStoragePermission
		// asks for it and the grid stays empty for now.
		if (hasStoragePermission()) {
			loadPhotos();
		}

		// invalidateOptionsMenu exists only from Honeycomb on, hence the version check before the
		// menu is rebuilt for this fragment.
		setHasOptionsMenu(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActivity().invalidateOptionsMenu();
		}
		return rootView;
	}


	public void loadPhotos() {
		// Each reload starts outside selection mode, to match the fresh empty selection that
		// onLoadFinished creates.
		selectionMode = false;	
		photoGrid = (GridView) rootView.findViewById(R.id.grid);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);

		int column_count = IntSettingsStore.getColumnCount(getActivity(),
				"param_valid_column");
		photoGrid.setNumColumns(column_count);
		// Each column gets a 4 dp gap on both sides. With a 1080 pixel screen, 3 columns and 4 dp
		// converting to 12 pixels, (1080 - 4 * 12) / 3 gives 344 pixels. Integer division drops
		// any remainder.
		columnWidth = (GalleryApplication.screenSize.x - (column_count + 1)
				* GalleryApplication.dpToPx(4.0F))
				/ column_count;
		photoGrid.setColumnWidth(columnWidth);

		// A new task each time, since an AsyncTask instance can run only once; the field keeps the
		// latest one for onDestroy.
		loadTask = new LoadPhotosTask();
		loadTask.execute();
	}


	/**
	 * Reads the selection through photoAdapter, so a load must have finished first;
	 * deleteSelected, shareSelected and hideSelected have the same precondition.
	 */
	public void moveSelected() {
		ArrayList<String> pathList = photoAdapter.getSelectedPaths();
		if (pathList.size() > 0) {
			showAlbumPicker(pathList);
		} else {
			Toast.makeText(getActivity(),
					"Please select at least one photo first!..",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void deleteSelected() {
		ArrayList<String> pathList = photoAdapter.getSelectedPaths();
		if (pathList.size() > 0)
			showDeleteDialog(pathList);
		
		else {
			Toast.makeText(getActivity(),
					"Please select at least one photo first!..",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void shareSelected() {
		ArrayList<String> selectePhotos = photoAdapter.getSelectedPaths();
		if (selectePhotos.size() > 0) {
			shareImages(selectePhotos);
		} else {
			Toast.makeText(getActivity(),
					"Please select at least one photo first!..",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The hidden folder is created before the selection is checked, so it exists even when nothing
	 * is selected.
	 */
	public void hideSelected() {

		ArrayList<String> pathList = photoAdapter.getSelectedPaths();

		ensurePhotoFolder();
		if (pathList.size() > 0) {
			new HidePhotosTask(pathList).execute();
		} else {
			Toast.makeText(getActivity(),
					"Please select at least one photo first!..",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Flips between all selected and none. Selecting all builds a new array with every position
	 * true from the current adapter; clearing uses an empty array. The count sent to the selection
	 * bar is that array's size, so it is every photo or zero. refreshGrid then builds a new
	 * adapter, because the old one still holds the previous array.
	 */
	public void toggleSelectAll() {
		if (allSelected) {
			// The static MainActivity views swap the album controls for the selection controls and
			// back.
			MainActivity.addButton.setVisibility(View.VISIBLE);
			MainActivity.bottomAlbumsLayout.setVisibility(View.VISIBLE);
			MainActivity.backButton.setVisibility(View.GONE);
			MainActivity.bottomPhotosLayout.setVisibility(View.GONE);
			MainActivity.selectView.setText("Select All");
			allSelected = false;
			selectionMode = false;
			selectedItems = new SparseBooleanArray();
		} else {
			MainActivity.addButton.setVisibility(View.GONE);
			MainActivity.bottomAlbumsLayout.setVisibility(View.GONE);
			MainActivity.backButton.setVisibility(View.VISIBLE);
			MainActivity.bottomPhotosLayout.setVisibility(View.VISIBLE);
			MainActivity.selectView.setText("UnSelect All");
			allSelected = true;
			selectionMode = true;
			selectedItems = photoAdapter.selectAll();

		}

		((MainActivity) getActivity()).updateSelectionBar(selectedItems.size()
				+ "");
		refreshGrid();
	}


	/**
	 * The result of mkdirs is not checked. If the folder cannot be made, the later rename into it
	 * fails and the copy fallback throws an IOException that HidePhotosTask catches.
	 */
	public void ensurePhotoFolder() {

		File f = new File(photoDir);
		if (f.exists() && f.isDirectory()) {
			System.out.println("Directory exist");
		} else {
			try {
				f.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the grid from the current photoItems, headerPositions and dateLabels without
	 * reloading, and keeps selectedItems. It needs a finished load so those lists exist. A new
	 * PhotoAdapter is made because an adapter keeps the selection array it was built with.
	 */
	public void refreshGrid() {

		photoAdapter = new PhotoAdapter(getActivity(), R.layout.list_item_photo, photoItems,
				selectedItems);
		headers = new ArrayList<HeaderGridAdapter.HeaderItem>();
		// headerPositions and dateLabels are filled together during the load, so index i of each
		// describes the same header.
		for (int i = 0; i < headerPositions.size(); i++) {
			headers.add(new HeaderGridAdapter.HeaderItem(headerPositions.get(i), dateLabels
					.get(i)));
		}
		HeaderGridAdapter headerAdapter = new HeaderGridAdapter(getActivity(),
				photoAdapter, R.layout.grid_item_header,
				R.id.header_layout, R.id.header);
		headerAdapter.attachTo(photoGrid);
		headerAdapter.setItems(headers.toArray(new HeaderGridAdapter.HeaderItem[0]));
		photoGrid.setAdapter(headerAdapter);
	}


	/**
	 * Sends every path in one ACTION_SEND_MULTIPLE intent as file Uris, all typed image/jpeg
	 * whatever their real format. startActivity throws ActivityNotFoundException if no app handles
	 * the action.
	 */
	public void shareImages(ArrayList<String> pathArray) {

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
		shareIntent.setType("image/jpeg");
		ArrayList<Uri> files = new ArrayList<Uri>();

		for (String path : pathArray) {
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			files.add(uri);
		}

		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		startActivity(shareIntent);
	}


	/**
	 * Only Yes starts DeletePhotosTask; No, or cancelling the dialog, leaves the files untouched.
	 */
	public void showDeleteDialog(final ArrayList<String> pathList) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setMessage("Do you want to Delete it?");

		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new DeletePhotosTask(pathList).execute();
				dialog.dismiss();
			}
		});

		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alertDialogBuilder.create().show();
	}


	/**
	 * Decodes the whole file, scales it to 512 pixels wide keeping the aspect ratio, then rotates
	 * it by the given degrees. A 4000 x 3000 image becomes 512 x 384 (3000 * 512 / 4000), and a
	 * rotation of 90 turns that into 384 x 512. The height is computed in integers, so fractions
	 * are dropped.
	 */
	public Bitmap loadRotatedBitmap(String path, int rotation, ImageView imageView) {

		Bitmap bitmap = BitmapFactory.decodeFile(path);

		int DST_WIDTH = 512;
		int DST_HEIGHT = (bitmap.getHeight() * DST_WIDTH)
				/ bitmap.getWidth();
		bitmap = Bitmap.createScaledBitmap(bitmap, DST_WIDTH, DST_HEIGHT, true);
		Matrix m = new Matrix();
		m.postRotate(rotation);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
		return bitmap;

	}


	/**
	 * This takes epoch milliseconds as a string, as MediaStore's date taken. An empty or
	 * non-numeric value falls back to the current time, e.g. "1600000000000" gives 13 September
	 * 2020 in the device time zone.
	 */
	public String formatDateOrNow(String inMillis) {

		Calendar cal = Calendar.getInstance();
		try {
			if (inMillis.equals(""))
				cal.setTimeInMillis(System.currentTimeMillis());
			else
				cal.setTimeInMillis(Long.parseLong(inMillis));
		} catch (NumberFormatException e){
			cal.setTimeInMillis(System.currentTimeMillis());
		}
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DAY_OF_MONTH);
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int s = cal.get(Calendar.SECOND);
		// Builds "day month-name year hour :minute :second" with no zero padding, so hour 9,
		// minute 5 and second 7 end as "9 :5 :7".
		return (d + " " + monthNames[m - 1] + " " + y + " " + h + " :" + min
				+ " :" + s);
	}

	/**
	 * Gives the same output format as formatDateOrNow, but takes epoch seconds, which is how the
	 * cached entries hold MediaStore's date modified, so the value is multiplied by 1000. Empty,
	 * null or non-numeric input makes parseLong throw NumberFormatException, and the date falls
	 * back to now.
	 */
	public String formatEpochSeconds(String inSec) {

		Calendar cal = Calendar.getInstance();
		try {
			cal.setTimeInMillis(Long.parseLong(inSec) * 1000);
		} catch (NumberFormatException e){
			cal.setTimeInMillis(System.currentTimeMillis());
		}
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int d = cal.get(Calendar.DAY_OF_MONTH);
		int h = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int s = cal.get(Calendar.SECOND);
		return (d + " " + monthNames[m - 1] + " " + y + " " + h + " :" + min
				+ " :" + s);
	}

	/**
	 * Subclassing TypeToken keeps the generic type argument available at runtime, which Gson needs
	 * to build a typed list.
	 */
	class PhotoListToken extends TypeToken<List<PhotoData>> {
	}

	class StringListToken extends TypeToken<List<String>> {
	}

	/**
	 * Before Android M the permission is granted at install, so true is returned at once. From M
	 * on, a missing grant starts a runtime request with request code 1 and returns false right
	 * away; the user's answer does not come back through this method.
	 */
	public boolean hasStoragePermission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Log.v("sdcard", "Permission is granted");
			return true;
		}

		if (getActivity().checkSelfPermission(
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			Log.v("sdcard", "Permission is granted");
			return true;
		} else {

			Log.v("sdcard", "Permission is revoked");
			ActivityCompat
					.requestPermissions(
							getActivity(),
							new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
							1);

			return false;
		}

	}

	/**
	 * Called from each PhotoAdapter constructor, so this setup runs again on every adapter
	 * rebuild, using the default configuration.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(getActivity());
		imageLoader.init(config);

		// RGB_565 stores 2 bytes per pixel instead of 4, and considerExifParams makes the loader
		// apply the orientation stored in the file.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.iv_photo_back)
				.cacheOnDisk(true).showImageOnFail(R.drawable.iv_photo_back)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
				.considerExifParams(true).build();
	}

	/**
	 * Lists the albums in a dialog; tapping one closes it and opens the move/copy choice for
	 * photoPaths. The dialog's cancel label is blanked, and the okay label is relabelled Cancel
	 * and closes the dialog. The add-album link refreshes this same list through albumAdapter.
	 */
	public void showAlbumPicker(final ArrayList<String> photoPaths) {
		albums = new ArrayList<AlbumData>();
		AlertDialog dialog;

		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.lout_photomove_dialogue, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setView(dialogView);
		dialog = alertDialogBuilder.create();

		TextView tvAddAlbum = (TextView) dialogView
				.findViewById(R.id.tvAddAlbum);

		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);

		TextView tvOkay = (TextView) dialogView.findViewById(R.id.tvOkay);

		albumList = (ListView) dialogView.findViewById(R.id.listAlbum);

		albumAdapter = new AlbumAdapter2(getActivity());
		albumList.setAdapter(albumAdapter);

		tvCancel.setText("");
		tvOkay.setText("Cancel");
		tvOkay.setTextColor(getResources().getColor(R.color.tabsScrollColor));

		AlbumCoverFinder finder = new AlbumCoverFinder();
		// The album list replaces the empty one made above; showMoveCopyDialog later looks up the
		// tapped album in this field by position.
		albums = finder.getFolders(getActivity());
		albumAdapter.setAlbums(albums, "");
		albumList.setOnItemClickListener(new AlbumItemClickListener(photoPaths,
				dialog));

		tvAddAlbum.setOnClickListener(new AddAlbumClickListener());
		tvOkay.setOnClickListener(new CancelClickListener(dialog));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The window is sized after show(): 80% of the screen width and 70% of its height, so a
		// 1080 x 1920 screen gives 864 x 1344. The casts drop fractions.
		int width = (int) (metrics.widthPixels * 0.80);
		int height = (int) (metrics.heightPixels * 0.70);
		dialog.getWindow().setLayout(width, height);
	}

	/**
	 * Moves src to dst and keeps MediaStore and the stored photo list in step. A rename is tried
	 * first; when it fails, as File.renameTo can across storage volumes, the file is copied and
	 * the source deleted afterwards. Both routes drop the old media row, insert a new one whose
	 * date taken is the new file's modification time, and notify observers of the new path.
	 */
	public void moveFile(File src, File dst, String moveFrom, int pos) {

		// A File equal to its destination needs no move, and returning here also leaves the stored
		// entry untouched.
		if (src.equals(dst))
			return;

		if (src.renameTo(dst)) {
			appContext.getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
					new String[] { src.getPath() });
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, dst.getPath());
			values.put(MediaStore.Images.Media.DATE_TAKEN, dst.lastModified());
			appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			appContext.getContentResolver().notifyChange(
					Uri.parse("file://" + dst.getPath()), null);
		} else {
			// A failed copy keeps the source file, its media row and its stored entry.
			try {
				copyFile(src, dst);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			appContext.getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
					new String[] { src.getPath() });
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, dst.getPath());
			values.put(MediaStore.Images.Media.DATE_TAKEN, dst.lastModified());
			appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			appContext.getContentResolver().notifyChange(
					Uri.parse("file://" + dst.getPath()), null);
			// The source is deleted only after the copy and its new media row exist, so stopping
			// before this point leaves two files rather than none.
			src.delete();

		}
		// Replaces the stored entry keyed by the old path with one built from the new media row;
		// it must come after the insert, since replaceCachedPhotoPath reads that row.
		replaceCachedPhotoPath(dst.getPath(), src.getPath());

	}

	/**
	 * Remembers which paths to act on and which picker dialog to close once an album is tapped.
	 */
	class AlbumItemClickListener implements AdapterView.OnItemClickListener {

		final ArrayList photoPaths;
		final AlertDialog dialog;

		AlbumItemClickListener(ArrayList photoPaths, AlertDialog dialog) {
			this.photoPaths = photoPaths;
			this.dialog = dialog;
		}

		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The tapped position indexes albums, which showAlbumPicker filled for this adapter.
			showMoveCopyDialog(photoPaths,position);
			dialog.dismiss();

		}
	}

	class AddAlbumClickListener implements View.OnClickListener {

		public void onClick(View v) {

			showAddAlbumDialog();
		}
	}

	/**
	 * Closes the album picker without moving or copying anything.
	 */
	class CancelClickListener implements View.OnClickListener {
		final AlertDialog dialog;

		CancelClickListener(AlertDialog dialog) {
			this.dialog = dialog;
		}

		public void onClick(View v) {

			dialog.cancel();

		}
	}

	/**
	 * Asks the media scanner to rescan the whole external storage root. From KitKat on this uses a
	 * scan-file broadcast for that folder, because apps may no longer send media-mounted. It uses
	 * getActivity, so the fragment must still be attached.
	 */
	public void scanMedia() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.parse("file://"
					+ Environment.getExternalStorageDirectory()));
			getActivity().sendBroadcast(intent);
		} else {
			getActivity().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
							.parse("file://"
									+ Environment.getExternalStorageDirectory())));
		}
	}

	/**
	 * Builds the new-album dialog around a spinner of storage roots: entry 0 is internal storage,
	 * followed by the last path segment of each external storage directory. At the same time it
	 * saves, as JSON through AlbumJsonStore, a PhotoGallery/Pictures path for each spinner entry,
	 * so index i of the saved list matches spinner item i.
	 */
	public void showAddAlbumDialog() {

		AlertDialog dialog;
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.lout_add_album, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setView(dialogView);
		dialog = alertDialogBuilder.create();

		EditText etAlbumName = (EditText) dialogView
				.findViewById(R.id.etAlbumName);
		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
		TextView tvSave = (TextView) dialogView.findViewById(R.id.tvSave);

		Spinner storage = (Spinner) dialogView.findViewById(R.id.storage);

		Gson gson = new Gson();
		ArrayList<String> storagePaths;
		
		new StringListToken().getType();
		// Both branches start from an empty list, so the saved path list is rebuilt from scratch
		// each time the dialog opens.
		if (AlbumJsonStore.getPathList(getActivity()).equals("")) {
			storagePaths = new ArrayList<String>();
		} else {
			storagePaths = new ArrayList<String>();
		}
		
		List<String> spinnerArray = new ArrayList<String>();
		spinnerArray.add("Internal Storage");

		// The internal entry is the primary external storage directory from Lollipop on, and
		// before that on tablets or when no storage is mounted; otherwise it comes from the
		// EMULATED_STORAGE_TARGET environment variable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			storagePaths.add(Environment.getExternalStorageDirectory().getPath()
					+ "/PhotoGallery/Pictures");

		} else {
			boolean isExternalSDPresent = false;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
				isExternalSDPresent = true;
			boolean isTablet = getResources().getBoolean(R.bool.isTab);
			if (isTablet) {
				storagePaths.add(Environment
						.getExternalStorageDirectory().getPath()
						+ "/PhotoGallery/Pictures");
			} else {
				if (isExternalSDPresent) {
					storagePaths.add(System
							.getenv("EMULATED_STORAGE_TARGET")
							+ "/PhotoGallery/Pictures");

				} else {
					storagePaths.add(Environment
							.getExternalStorageDirectory().getPath()
							+ "/PhotoGallery/Pictures");
				}
			}
		}
		for (String sdcardPath : AlbumCoverFinder.getExternalStorageDirs()) {
			Log.e("sdcard path", "" + sdcardPath);
			// Keeps only the part after the last slash, so "/storage/sdcard1" gives "sdcard1".
			// That text becomes both the spinner label and the saved path
			// "/storage/sdcard1/PhotoGallery/Pictures".
			int pos = sdcardPath.lastIndexOf('/') + 1;
			String path = sdcardPath.substring(pos);
			spinnerArray.add(path);
			storagePaths.add("/storage/" + path + "/PhotoGallery/Pictures");
		}
		AlbumJsonStore.setPathList(getActivity(),
				gson.toJson(storagePaths));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, spinnerArray);
		storage.setAdapter(adapter);
		// The chosen storage is read only when Save is tapped, through the spinner's selected
		// position and item.
		storage.setOnItemSelectedListener(new StorageSelectedListener());

		tvCancel.setOnClickListener(new DismissClickListener(dialog));

		tvSave.setOnClickListener(new SaveAlbumListener(etAlbumName, storage,
				dialog));

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

	}

	class StorageSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Creates the album folder under the chosen storage root, points targetFolder at it and
	 * reloads the album list. An empty name just closes the dialog.
	 */
	class SaveAlbumListener implements View.OnClickListener {
		final EditText nameInput;
		final Spinner storageInput;
		final AlertDialog dialog;

		SaveAlbumListener(EditText nameInput, Spinner storageInput,
				AlertDialog dialog) {
			this.nameInput = nameInput;
			this.storageInput = storageInput;
			this.dialog = dialog;
		}

		public void onClick(View v) {
			if (nameInput.getText().length() > 0) {
				String parentdirectory = null;
				// Position 0 is internal storage. Any other position rebuilds "/storage/" plus the
				// spinner label, the same root showAddAlbumDialog took that label from.
				if (storageInput.getSelectedItemPosition() == 0)
					parentdirectory = Environment
							.getExternalStorageDirectory().getPath();
				else {
					parentdirectory = "/storage/"
							+ storageInput.getSelectedItem().toString();
					Log.e("parentdirectory", "" + parentdirectory);
				}
				createAlbumFolder(parentdirectory, nameInput
						.getText().toString());
				File f = new File(parentdirectory + "/PhotoGallery/Pictures/"
						+ nameInput.getText().toString());
				// If the folder could not be made, targetFolder becomes its parent, the
				// PhotoGallery/Pictures folder. A new empty folder becomes the target itself. An
				// existing folder that already holds files leaves targetFolder unchanged.
				if (!f.isDirectory()) {
					targetFolder = f.getParent().toString();
				} else {
					if (f.listFiles().length == 0) {
						targetFolder = f.getPath().toString();
					}
				}
				AlbumCoverFinder finder = new AlbumCoverFinder();
				albums = finder.getFolders(getActivity());
				// The refreshed list includes the new folder, and targetFolder is handed to the
				// adapter along with it.
				albumAdapter.setAlbums(albums, targetFolder);
			}
			dialog.dismiss();
		}
	}

	class DismissClickListener implements View.OnClickListener {
		final AlertDialog dialog;

		DismissClickListener(AlertDialog dialog) {
			this.dialog = dialog;
		}

		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * Copies byte for byte through a 1 KB buffer. It returns false without touching either file
	 * when both resolve to the same absolute path, and true once all bytes are written; I/O
	 * failures propagate as IOException. FileOutputStream truncates an existing destination, so a
	 * file of the same name there is overwritten.
	 */
	private boolean copyFile(File src, File dst) throws IOException {
		boolean isSucceed = true;

		if (src.getAbsolutePath().toString()
				.equals(dst.getAbsolutePath().toString()))
			return false;

		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		byte[] buf = new byte[1024];
		int len;

		// read returns -1 at end of file, which ends the loop.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
		return isSucceed;
	}

	/**
	 * mkdirs also creates PhotoGallery/Pictures under the root if it is missing. An existing
	 * directory is left alone, and failures are only printed.
	 */
	public void createAlbumFolder(String parentdirectory, String albumName) {
		File f = new File(parentdirectory + "/PhotoGallery/Pictures/"
				+ albumName);
		if (f.exists() && f.isDirectory()) {
			Log.e("is directory", "true");
		} else {
			try {
				if (f.mkdirs()) {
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
	 * Resolves targetFolder from the tapped album's path: a path that is not a directory, such as
	 * a file inside the album, gives its parent; an empty directory gives itself; a directory with
	 * files keeps the previous targetFolder. Then it offers Move, Copy and Cancel.
	 */
	public void showMoveCopyDialog(final ArrayList<String> photoPaths,final int pos){
		File f = new File(albums.get(pos).getAlbumPath());
		if (!f.isDirectory()) {
			targetFolder = f.getParent().toString();
		} else {
			if (f.listFiles().length == 0) {
				targetFolder = f.getPath().toString();
			}
		}
		List<String> moveCopyList = new ArrayList<String>();
		moveCopyList.add("Move");
		moveCopyList.add("Copy");
		moveCopyList.add("Cancel");
		final CharSequence[] cs = moveCopyList.toArray(new String[moveCopyList.size()]);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setItems(cs, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                	// Task arguments by position: the paths, the album path, true for move or
                	// false for copy, and the album name used in the closing toast. movePhotos
                	// overwrites the album path with one built from targetFolder, so targetFolder
                	// decides where the files go.
                	Object[] obj = { photoPaths, albums.get(pos).getAlbumPath(), true,albums.get(pos).getAlbumName()};
					if (photoPaths.size() > 0) {
						new MovePhotosTask().execute(obj);
					} else {
						Toast.makeText(getActivity(),
                                "Please select at least one photo first!..",
                                Toast.LENGTH_SHORT).show();
					}
                    dialog.dismiss();

                } else if (which == 1) {
                	Object[] obj = { photoPaths, albums.get(pos).getAlbumPath(), false,albums.get(pos).getAlbumName()};
                	if (photoPaths.size() > 0) {
						new MovePhotosTask().execute(obj);
					} else {
						Toast.makeText(getActivity(),
                                "Please select at least one photo first!..",
                                Toast.LENGTH_SHORT).show();
					}
                    dialog.dismiss();
                } else if (which == 2) {

                    dialog.cancel();

                }

            }

        });
      alertDialogBuilder.create().show();
	}
	
	/**
	 * Moves or copies the given photos into targetFolder on a background thread, then refreshes
	 * the grid on the main thread. showMoveCopyDialog sets the layout of the arguments.
	 */
	public class MovePhotosTask extends AsyncTask<Object, String, String> {
		ArrayList<String> sourcePaths;
		String destPath;
		String albumName;
		boolean isMove;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Any exception while creating or showing the dialog is swallowed, so the move
				// still runs.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Move photos... ");  
				progressDialog.show();
				 
			} catch (Exception e) {

			}

		}

		@Override
		protected String doInBackground(Object... params) {
			return movePhotos(params);
		}

		@Override
		protected void onPostExecute(String result) {
		 onMoveFinished(result); 
		}

	
		protected String movePhotos(Object... params) {

			sourcePaths = (ArrayList<String>) params[0];
			destPath = (String) params[1];
			isMove  = (boolean) params[2];
			albumName  = (String) params[3];
			for (int i = 0; i < sourcePaths.size(); i++) {
				File sourcFile = new File(sourcePaths.get(i));
				// Each file keeps its name and lands in targetFolder, whatever album path came in
				// params[1]; "/a/b/x.jpg" with targetFolder "/c/Trip" goes to "/c/Trip/x.jpg".
				destPath = targetFolder.toString() + "/"
						+ sourcFile.getName();
				File destFile = new File(destPath);
				
				if (isMove) {
					moveFile(sourcFile, destFile, "", 0);
				} else {
					
					// Copy route: on success the new file gets its own media row and a new stored
					// entry, while the source and its entry stay. A copy that throws or returns
					// false adds nothing.
					boolean isCopySuccess = false;
					try {
						isCopySuccess = copyFile(sourcFile, destFile);

					} catch (IOException e) {
						e.printStackTrace();
					}
					if (isCopySuccess) {
						ContentValues values = new ContentValues();

						values.put(MediaStore.Images.Media.DATA, destFile.getPath());

						values.put(MediaStore.Images.Media.DATE_TAKEN,
								destFile.lastModified());

						appContext.getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
						appContext
								.getContentResolver()
								.notifyChange(
										Uri.parse("file://"
												+ destFile.getPath()), null);

						// Reads the media row inserted just above, so it must come after the
						// insert; the destination path goes first and the source path second.
						addCachedPhotoPath(destFile.getPath(),
								sourcFile.getPath());
					}

				}
			}
			return null;
		}

	

		/**
		 * Dismisses the shared dialog, ignoring any error. Only while the fragment is attached
		 * does it rescan media, refresh the menu and title, reload the grid and name the album in
		 * a toast.
		 */
		protected void onMoveFinished(String result) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			} 
			// Once the screen is gone there is nothing left to refresh.
			if (getActivity() == null) return;
			scanMedia();
			getActivity().invalidateOptionsMenu();
			((MainActivity) getActivity()).setAppTitle();
			loadPhotos();
			
			if(isMove)
				Toast.makeText(getActivity(), "Photos moved to " + albumName,
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getActivity(), "Photos Copied to " + albumName,
						Toast.LENGTH_SHORT).show(); 

		}
	}

	/**
	 * Parses the stored photo list off the main thread into photoItems and header data, then
	 * builds the grid adapters on the main thread.
	 */
	public class LoadPhotosTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				Animation myRotation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.clockwise_refresh);
				myRotation.setRepeatCount(Animation.INFINITE);
				// The progress bar stays visible until onLoadFinished hides it.
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {

			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadPhotoList(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onLoadFinished(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

			onLoadProgress(values);
		}

		/**
		 * Resets the four shared lists, then takes one of three branches by the sort setting.
		 * Settings 0 and 1 sort by name, ascending or descending, and head groups by first letter.
		 * Settings 2 and 3 sort by added date, descending or ascending, and head groups by day
		 * added. Any other setting heads groups by day taken. In every branch each photo is copied
		 * into a new PhotoData whose dates are display text rather than raw numbers.
		 */
		protected Void loadPhotoList(Void... params) {

			photoItems = new ArrayList<PhotoData>();
			dateKeys = new ArrayList<String>();
			dateLabels = new ArrayList<String>();
			headerPositions = new ArrayList<Integer>();

			if (IntSettingsStore.getSortOrder(
					PhotoFragment.this.getActivity(),
					"param_valid_sort") == 0
					|| IntSettingsStore.getSortOrder(
							PhotoFragment.this.getActivity(),
							"param_valid_sort") == 1) {

				ArrayList<PhotoData> photos;
				// An empty stored string means there are no photos and gives an empty grid; Gson
				// is not called on it.
				if (AlbumJsonStore.getImageList(
						PhotoFragment.this.getActivity()).equals("")) {
					photos = new ArrayList<PhotoData>();
				} else {
					photos = gson
							.fromJson(
									AlbumJsonStore
											.getImageList(PhotoFragment.this
													.getActivity()),
									photoListType);
					if (photos.size() > 0) {
						if (IntSettingsStore.getSortOrder(getActivity(),
								"param_valid_sort") == 0) {
							// Name order ignores case, but the header key below does not.
							Collections.sort(photos, new NameComparator());
						} else {
							Collections.sort(photos, new NameDescComparator());
						}
						for (int i = 0; i < photos.size(); i++) {
							Calendar cal = Calendar.getInstance();
							// In this branch createdDate holds milliseconds, the value
							// MediaStore's date taken gives; an empty value shows as now.
							if (photos.get(i).getCreatedDate().equals(""))
								cal.setTimeInMillis(System.currentTimeMillis());
							else
								cal.setTimeInMillis(Long.parseLong(photos
										.get(i).getCreatedDate()));
							int y = cal.get(Calendar.YEAR);
							int m = cal.get(Calendar.MONTH) + 1;
							int d = cal.get(Calendar.DAY_OF_MONTH);
							int h = cal.get(Calendar.HOUR_OF_DAY);
							int min = cal.get(Calendar.MINUTE);
							int s = cal.get(Calendar.SECOND);

							// The header key is the first character of the name. Sorted names
							// "apple", "Avocado", "banana" give "a : Name start" at 0, "A : Name
							// start" at 1 and "b : Name start" at 2, because the sort ignores case
							// and the key does not.
							String headerKey = photos.get(i).getImageName()
									.substring(0, 1) + " : Name start";
							if (!dateKeys.contains(headerKey)) {
								dateKeys.add(headerKey);
								dateLabels.add(headerKey);
								// i is also the photo's index in photoItems, since every photo is
								// appended in loop order, so it marks where the header goes.
								headerPositions.add(i);
							}

							String dateString = (d + " " + monthNames[m - 1]
									+ " " + y + " " + h + " :" + min + " :" + s);
							PhotoData obj = new PhotoData();
							obj.setImagePath(photos.get(i).getImagePath());
							obj.setImageName(photos.get(i).getImageName());
							obj.setCreatedDate(dateString);
							obj.setAddedDate(formatEpochSeconds(photos.get(i)
									.getAddedDate()));
							obj.setAlbumName(photos.get(i).getAlbumName());
							obj.setAlbumId(photos.get(i).getAlbumId());
							obj.setAlbumType(photos.get(i).getAlbumType());
							obj.setResolution(photos.get(i).getResolution());
							obj.setRotate(photos.get(i).getRotate());
							photoItems.add(obj);
						}
					}
				}
			} else if (IntSettingsStore.getSortOrder(
					PhotoFragment.this.getActivity(),
					"param_valid_sort") == 2
					|| IntSettingsStore.getSortOrder(
							PhotoFragment.this.getActivity(),
							"param_valid_sort") == 3) {

				ArrayList<PhotoData> photos;
				if (AlbumJsonStore.getImageList(
						PhotoFragment.this.getActivity()).equals("")) {
					photos = new ArrayList<PhotoData>();
				} else {
					photos = gson
							.fromJson(
									AlbumJsonStore
											.getImageList(PhotoFragment.this
													.getActivity()),
									photoListType);

					if (photos.size() > 0) {
						// The date comparators compare the raw date text, not numbers: values with
						// the same number of digits order numerically, but "999" sorts after
						// "1000".
						if (IntSettingsStore
								.getSortOrder(
										PhotoFragment.this.getActivity(),
										"param_valid_sort") == 2)
							Collections.sort(photos,
									new DateTakenDescComparator());
						else
							Collections.sort(photos, new DateTakenComparator());

						for (int i = 0; i < photos.size(); i++) {
							Log.e("created date", ""
									+ photos.get(i).getCreatedDate());
							Calendar cal = Calendar.getInstance();
							// Here grouping uses addedDate, held in epoch seconds, hence the
							// multiplication by 1000.
							if (photos.get(i).getAddedDate().equals(""))
								cal.setTimeInMillis(System.currentTimeMillis());
							else
								cal.setTimeInMillis(Long.parseLong(photos
										.get(i).getAddedDate()) * 1000);
							int y = cal.get(Calendar.YEAR);
							int m = cal.get(Calendar.MONTH) + 1;
							int d = cal.get(Calendar.DAY_OF_MONTH);
							int h = cal.get(Calendar.HOUR_OF_DAY);
							int min = cal.get(Calendar.MINUTE);
							int s = cal.get(Calendar.SECOND);

							// The key uses day/month/year numbers while the label spells out the
							// month, so day 3 of month 4 gives the key "3/4/" plus the year and
							// the label "3 April" plus the year. Photos from one calendar day
							// share a header.
							String headerKey = (d + "/" + m + "/" + y);
							if (!dateKeys.contains(headerKey)) {
								String headerLabel = (d + " " + monthNames[m
										- 1] + " " + y);
								dateKeys.add(headerKey);
								dateLabels.add(headerLabel);
								headerPositions.add(i);
							}

							String dateString = (d + " " + monthNames[m - 1]
									+ " " + y + " " + h + " :" + min + " :" + s);
							PhotoData obj = new PhotoData();
							obj.setImagePath(photos.get(i).getImagePath());
							obj.setImageName(photos.get(i).getImageName());
							obj.setCreatedDate(formatDateOrNow(photos.get(i)
									.getCreatedDate()));
							obj.setAddedDate(dateString);
							obj.setAlbumName(photos.get(i).getAlbumName());
							obj.setAlbumId(photos.get(i).getAlbumId());
							obj.setAlbumType(photos.get(i).getAlbumType());
							obj.setResolution(photos.get(i).getResolution());
							obj.setRotate(photos.get(i).getRotate());
							photoItems.add(obj);
						}
					}
				}
			} else {

				ArrayList<PhotoData> photos;
				if (AlbumJsonStore.getImageList(
						PhotoFragment.this.getActivity()).equals("")) {
					photos = new ArrayList<PhotoData>();
				} else {
					photos = gson
							.fromJson(
									AlbumJsonStore
											.getImageList(PhotoFragment.this
													.getActivity()),
									photoListType);

					if (photos.size() > 0) {

						// Sort setting 4 keeps the stored order; every other value that reaches
						// this branch sorts by createdDate text, ascending.
						if (IntSettingsStore.getSortOrder(
								PhotoFragment.this.getActivity(),
								"param_valid_sort") != 4)
							Collections.sort(photos, new DateAddedComparator());

						for (int i = 0; i < photos.size(); i++) {
							Calendar cal = Calendar.getInstance();
							// Grouping here uses createdDate in milliseconds, the same field the
							// name branch formats.
							if (photos.get(i).getCreatedDate().equals(""))
								cal.setTimeInMillis(System.currentTimeMillis());
							else
								cal.setTimeInMillis(Long.parseLong(photos
										.get(i).getCreatedDate()));

							int y = cal.get(Calendar.YEAR);
							int m = cal.get(Calendar.MONTH) + 1;
							int d = cal.get(Calendar.DAY_OF_MONTH);
							int h = cal.get(Calendar.HOUR_OF_DAY);
							int min = cal.get(Calendar.MINUTE);
							int s = cal.get(Calendar.SECOND);

							String headerKey = (d + "/" + m + "/" + y);
							if (!dateKeys.contains(headerKey)) {
								String headerLabel = (d + " " + monthNames[m
										- 1] + " " + y);
								dateKeys.add(headerKey);
								dateLabels.add(headerLabel);
								headerPositions.add(i);
							}

							String dateString = (d + " " + monthNames[m - 1]
									+ " " + y + " " + h + " :" + min + " :" + s);
							PhotoData obj = new PhotoData();
							obj.setImagePath(photos.get(i).getImagePath());
							obj.setImageName(photos.get(i).getImageName());
							obj.setCreatedDate(dateString);
							obj.setAddedDate(formatEpochSeconds(photos.get(i)
									.getAddedDate()));
							obj.setAlbumName(photos.get(i).getAlbumName());
							obj.setAlbumId(photos.get(i).getAlbumId());
							obj.setAlbumType(photos.get(i).getAlbumType());
							obj.setResolution(photos.get(i).getResolution());
							obj.setRotate(photos.get(i).getRotate());
							photoItems.add(obj);
						}
					}
				}
			}
			return null;
		}

		protected void onLoadProgress(Void... values) {
			super.onProgressUpdate(values);

		}

		/**
		 * Builds the grid from the lists just filled: a fresh empty selection, a PhotoAdapter
		 * sharing photoItems and that selection, and header items from headerPositions and
		 * dateLabels. It runs only if the task was not cancelled, because AsyncTask calls
		 * onCancelled instead of onPostExecute after cancel.
		 */
		protected void onLoadFinished(Void result) {
			super.onPostExecute(result);

			progressBar.setVisibility(View.GONE);

			selectedItems = new SparseBooleanArray();
			photoAdapter = new PhotoAdapter(getActivity(), R.layout.list_item_photo,
					photoItems, selectedItems);
			headers = new ArrayList<HeaderGridAdapter.HeaderItem>();
			for (int i = 0; i < headerPositions.size(); i++) {
				headers.add(new HeaderGridAdapter.HeaderItem(headerPositions.get(i), dateLabels
						.get(i)));
			}
			HeaderGridAdapter headerAdapter = new HeaderGridAdapter(
					getActivity(), photoAdapter,
					R.layout.grid_item_header, R.id.header_layout,
					R.id.header);
			headerAdapter.attachTo(photoGrid);
			headerAdapter.setItems(headers.toArray(new HeaderGridAdapter.HeaderItem[0]));
			photoGrid.setAdapter(headerAdapter);
		}

		/**
		 * Orders ascending by the createdDate text.
		 */
		class DateAddedComparator implements Comparator<Object> {

			public int compare(Object fi1, Object fi2) {
				return compareItems((PhotoData) fi1, (PhotoData) fi2);
			}

			public int compareItems(PhotoData d1, PhotoData d2) {
				return d1.getCreatedDate().compareTo(d2.getCreatedDate());
			}
		}

		/**
		 * Orders ascending by the addedDate text; used for sort setting 3.
		 */
		class DateTakenComparator implements Comparator<Object> {

			public int compare(Object fi1, Object fi2) {
				return compareItems((PhotoData) fi1, (PhotoData) fi2);
			}

			public int compareItems(PhotoData d1, PhotoData d2) {
				return d1.getAddedDate().compareTo(d2.getAddedDate());
			}
		}

		/**
		 * Orders descending by the addedDate text by swapping the operands; used for sort setting
		 * 2.
		 */
		class DateTakenDescComparator implements Comparator<Object> {

			public int compare(Object fi1, Object fi2) {
				return compareItems((PhotoData) fi1, (PhotoData) fi2);
			}

			public int compareItems(PhotoData d1, PhotoData d2) {
				return d2.getAddedDate().compareTo(d1.getAddedDate());
			}
		}

		/**
		 * Case-insensitive ascending name order, used for sort setting 0.
		 */
		class NameComparator implements Comparator<Object> {

			public int compare(Object fi1, Object fi2) {
				return compareItems((PhotoData) fi1, (PhotoData) fi2);
			}

			public int compareItems(PhotoData fi1, PhotoData fi2) {
				return fi1.getImageName().compareToIgnoreCase(fi2.getImageName());
			}
		}

		/**
		 * Case-insensitive descending name order, made by swapping the operands; used for sort
		 * setting 1.
		 */
		class NameDescComparator implements Comparator<Object> {

			public int compare(Object fi1, Object fi2) {
				return compareItems((PhotoData) fi1, (PhotoData) fi2);
			}

			public int compareItems(PhotoData fi1, PhotoData fi2) {
				return fi2.getImageName().compareToIgnoreCase(
						fi1.getImageName());
			}
		}
	}

	/**
	 * Swaps the stored entry of a moved photo for a new one. newPath is looked up in MediaStore,
	 * where moveFile has just inserted it, and albumId carries the old path that finds the stored
	 * entry. The new entry takes its dates, title and bucket from the media row, keeps the old
	 * entry's rotation, and goes in at the old entry's index so the list order holds.
	 */
	public void replaceCachedPhotoPath(String newPath, String albumId) {
		Cursor cursor = appContext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns.DATA,
						MediaStore.Images.Media.TITLE,
						MediaStore.Images.Media.DATE_TAKEN,
						MediaStore.Images.Media.DATE_MODIFIED,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.ORIENTATION },
				MediaStore.Images.ImageColumns.DATA + "=?",
				new String[] { newPath }, null);
		if (cursor != null) {
			int buketNameIdx = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int buketIdIdx = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int titleIdx = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
			int orienIdx = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

			ArrayList<PhotoData> photos = null;

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String dateCreated = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				String dateAdded = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				String titleName = cursor.getString(titleIdx);
				String resolution = "";
				String imagePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

				try {
					PhotoData obj = new PhotoData();
					obj.setImagePath(imagePath);
					obj.setImageName(titleName);
					obj.setCreatedDate(dateCreated);
					obj.setAddedDate(dateAdded);
					obj.setAlbumName(cursor.getString(buketNameIdx));
					obj.setAlbumId(cursor.getString(buketIdIdx));
					obj.setAlbumType("0");
					obj.setResolution(resolution);

					// The stored list is parsed again for every cursor row, and the result is
					// written only once, after the loop.
					if (!AlbumJsonStore.getImageList(appContext).equals("")) {
						photos = gson.fromJson(AlbumJsonStore
								.getImageList(appContext), photoListType);

						PhotoData tempObj = new PhotoData();
						tempObj.setImagePath(albumId);
						// The probe carries only an image path, so whether it matches depends on
						// PhotoData's equality; contains and indexOf both scan the whole list.
						if (photos.contains(tempObj)) {
							if (photos.indexOf(tempObj) != -1) {
								int index = photos.indexOf(tempObj);
								// Rotation is carried over from the old entry; every other field
								// comes from the media row.
								obj.setRotate(photos.get(index).getRotate());
								photos.remove(index);
								photos.add(index, obj);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// If the stored photo list is empty, the cursor has no row, or every row fails, photos
			// stays null and the stored list is left as it is.
			if (photos != null)
				AlbumJsonStore.setImageList(appContext, gson.toJson(photos));
			cursor.close();
		}
	}

	/**
	 * Adds a stored entry for a copied photo, built from the new file's media row. It is added
	 * only when the source entry, found by the path in albumId, exists; it then goes at the end of
	 * the list with the source's rotation, and the source entry stays.
	 */
	public void addCachedPhotoPath(String newPath, String albumId) {
		Cursor cursor = appContext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns.DATA,
						MediaStore.Images.Media.TITLE,
						MediaStore.Images.Media.DATE_TAKEN,
						MediaStore.Images.Media.DATE_MODIFIED,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.ORIENTATION },
				MediaStore.Images.ImageColumns.DATA + "=?",
				new String[] { newPath }, null);
		ArrayList<PhotoData> photos = null;
		if (cursor != null) {
			int buketNameIdx = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int buketIdIdx = cursor
					.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int titleIdx = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
			int orienIdx = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String dateCreated = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
				String dateAdded = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				String titleName = cursor.getString(titleIdx);
				String resolution = "";
				String imagePath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

				try {
					PhotoData obj = new PhotoData();
					obj.setImagePath(imagePath);
					obj.setImageName(titleName);
					obj.setCreatedDate(dateCreated);
					obj.setAddedDate(dateAdded);
					obj.setAlbumName(cursor.getString(buketNameIdx));
					obj.setAlbumId(cursor.getString(buketIdIdx));
					obj.setAlbumType("0");
					obj.setResolution(resolution);

					if (!AlbumJsonStore.getImageList(appContext).equals("")) {
						photos = gson.fromJson(AlbumJsonStore
								.getImageList(appContext), photoListType);

						PhotoData tempObj = new PhotoData();
						tempObj.setImagePath(albumId);
						if (photos.contains(tempObj)) {
							if (photos.indexOf(tempObj) != -1) {
								int index = photos.indexOf(tempObj);
								obj.setRotate(photos.get(index).getRotate());
								photos.add(obj);
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			cursor.close();
			if (photos != null)
				AlbumJsonStore.setImageList(appContext, gson.toJson(photos));
		}
	}

	/**
	 * Deletes the given files, their media rows and their stored entries in the background, shows
	 * a count in the shared progress dialog, then rescans and reloads.
	 */
	public class DeletePhotosTask extends AsyncTask<Void, String, Void> {
		ArrayList<String> paths;
		ArrayList<PhotoData> items;

		public DeletePhotosTask(ArrayList<String> pathList) {
			this.paths = pathList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Delete photos... "); 
				progressDialog.show();
			} catch (Exception e) {

			}
		}

		protected Void doInBackground(Void... params) {
			int totalFileSize = paths.size();
	
			// items stays null when nothing is stored. The lookup in the loop then throws inside
			// the try after the media row and the file are already deleted, so the deletion itself
			// still goes through.
			if (!AlbumJsonStore.getImageList(appContext).equals("")) {
				items = gson.fromJson(
						AlbumJsonStore.getImageList(appContext),
						photoListType);
			}

			for (int i = 0; i < paths.size(); i++) {
				File file = new File(paths.get(i));
				try {
					// The media row is removed before the file. The result of file.delete is kept
					// in isDelete and does not stop the stored entry from being dropped.
					appContext.getContentResolver().delete(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"_data=?", new String[] { file.getPath() });
					boolean isDelete = file.delete();

					PhotoData obj = new PhotoData();
					obj.setImagePath(paths.get(i));

					if (items.contains(obj)) {
						if (items.indexOf(obj) != -1) {
							int index = items.indexOf(obj);
							items.remove(index);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// The progress text shows the files done so far, e.g. "2/5".
				publishProgress((i + 1) + "/" + totalFileSize);

			}

			// If items was never loaded, the stored list is left as it is.
			if (items != null)
				AlbumJsonStore.setImageList(appContext, gson.toJson(items));

			// Sends the broadcast through appContext rather than scanMedia, which needs the
			// activity, so the rescan still goes out after the screen is gone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.parse("file://"
						+ Environment.getExternalStorageDirectory()));
				appContext.sendBroadcast(intent);
			} else {
				appContext.sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
								.parse("file://"
										+ Environment.getExternalStorageDirectory())));
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
			// Runs on the main thread with the text from publishProgress, giving for example "2/5
			// Delete Photos... ".
			progressDialog.setMessage(values[0] + "  Delete Photos... "); 
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			} 
			if (getActivity() == null) return;
			getActivity().invalidateOptionsMenu();
			((MainActivity) getActivity()).setAppTitle();
			loadPhotos();
			Toast.makeText(getActivity(), "Photos deleted", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Moves each selected file into photoDir, drops its media row, and moves its stored entry from
	 * the photo list to the hidden list, saving both lists after each photo. A rename is tried
	 * first, with copy-and-delete as the fallback.
	 */
	public class HidePhotosTask extends AsyncTask<Void, String, Void> {
		ArrayList<String> paths;

		public HidePhotosTask(ArrayList<String> pathList) {

			this.paths = pathList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Hide photos... "); 
				progressDialog.show();
			} catch (Exception e) {

			} 

		}

		protected Void doInBackground(Void... params) {
			int totalFileSize = paths.size();
		
			ArrayList<PhotoData> photos;
			if (AlbumJsonStore.getImageList(appContext).equals("")) {
				photos = new ArrayList<PhotoData>();
			} else {
				photos = gson.fromJson(
						AlbumJsonStore.getImageList(appContext),
						photoListType);
			}
			// Hidden entries are a separate type, so they need their own type token for Gson.
			Type movedPhotoListType = new MovedPhotoListToken().getType();

			ArrayList<HiddenPhotoData> movedPhotos;
			if (AlbumJsonStore.getHidePhoto(appContext).equals("")) {
				movedPhotos = new ArrayList<HiddenPhotoData>();
			} else {
				movedPhotos = gson.fromJson(
						AlbumJsonStore.getHidePhoto(appContext),
						movedPhotoListType);
			}

			// progress counts only photos that were moved by rename
			int hiddenCount = 0;
			int i = 0;
			while (i < paths.size()) {
				Log.e("old path", "" + paths.get(i));
				File src = new File(paths.get(i));
				// Every hidden file lands flat in photoDir under its own name, so two sources with
				// the same file name map to the same destination; a name already hidden is skipped
				// and its file stays shown.
				File dst = new File(photoDir + src.getName());
				Log.e("new path", "" + photoDir + src.getName());
				if (dst.exists()) {
					i++;
					continue;
				}
				if (src.renameTo(dst)) {
					try {
						appContext.getContentResolver().delete(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"_data=?", new String[] { src.getPath() });

						PhotoData tempObj = new PhotoData();
						tempObj.setImagePath(paths.get(i));
						if (photos.contains(tempObj)) {
							if (photos.indexOf(tempObj) != -1) {
								int index = photos.indexOf(tempObj);
								HiddenPhotoData obj = new HiddenPhotoData();
								// The hidden entry records the file's original path and name, not
								// its path inside photoDir.
								obj.setImagePath(src.getPath());
								obj.setImageName(src.getName());
								obj.setDuration(photos.get(index).getDuration());
								obj.setType(photos.get(index).getAlbumType());
								obj.setRotate(photos.get(index).getRotate());
								obj.setAddedDate(photos.get(index).getAddedDate());
								obj.setCreatedDate(photos.get(index)
										.getCreatedDate());
								obj.setDurationMillis(String.valueOf(photos.get(
										index).getDurationMillis()));
								obj.setAlbumId(photos.get(index).getAlbumId());
								obj.setAlbumName(photos.get(index).getAlbumName());
								obj.setResolution(photos.get(index).getResolution());

								movedPhotos.add(obj);
								// Both lists are written after every photo, so photos finished
								// before an interruption stay recorded as hidden.
								AlbumJsonStore.setHidePhoto(appContext, gson
										.toJson(movedPhotos));

								photos.remove(index);
							}
							AlbumJsonStore
									.setImageList(appContext, gson.toJson(photos));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					i++;
					hiddenCount++;
					publishProgress(hiddenCount + "/" + totalFileSize);

				} else {
					// Copy fallback: on IOException the photo is skipped and stays in place with
					// its row and its entry. Otherwise the same bookkeeping runs and the source is
					// deleted last. This route publishes no progress.
					try {
						copyFile(src, dst);
					} catch (IOException e) {
						e.printStackTrace();
						i++;
						continue;
					}

					appContext.getContentResolver().delete(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"_data=?", new String[] { src.getPath() });

					PhotoData tempObj = new PhotoData();
					tempObj.setImagePath(paths.get(i));
					if (photos.contains(tempObj)) {
						if (photos.indexOf(tempObj) != -1) {
							int index = photos.indexOf(tempObj);
							HiddenPhotoData obj = new HiddenPhotoData();
							obj.setImagePath(src.getPath());
							obj.setImageName(src.getName());
							obj.setDuration(photos.get(index).getDuration());
							obj.setType(photos.get(index).getAlbumType());
							obj.setRotate(photos.get(index).getRotate());
							obj.setAddedDate(photos.get(index).getAddedDate());
							obj.setCreatedDate(photos.get(index).getCreatedDate());
							obj.setDurationMillis(String.valueOf(photos.get(index)
									.getDurationMillis()));
							obj.setAlbumId(photos.get(index).getAlbumId());
							obj.setAlbumName(photos.get(index).getAlbumName());
							obj.setResolution(photos.get(index).getResolution());

							movedPhotos.add(obj);
							AlbumJsonStore.setHidePhoto(appContext,
									gson.toJson(movedPhotos));

							photos.remove(index);
						}
						AlbumJsonStore
								.setImageList(appContext, gson.toJson(photos));
					}
					src.delete();

					i++;

				}
			}

			// Sent through appContext so that the rescan still happens when the fragment has
			// already gone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.parse("file://"
						+ Environment.getExternalStorageDirectory()));
				appContext.sendBroadcast(intent);
			} else {
				appContext.sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
								.parse("file://"
										+ Environment.getExternalStorageDirectory())));
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {

			super.onProgressUpdate(values);
			// The count shown is hiddenCount, so three renamed photos out of five read "3/5".
			progressDialog.setMessage(values[0] + "  Hide Photos... ");

		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			}
			if (getActivity() == null) return;
			getActivity().invalidateOptionsMenu();
			((MainActivity) getActivity()).setAppTitle();
			loadPhotos();

		}

		class MovedPhotoListToken extends TypeToken<List<HiddenPhotoData>> {
		}

	}

	@Override
	public void onDestroy() {
		// Only the load task is cancelled. Move, delete and hide tasks keep running through
		// appContext and skip their screen updates once the fragment is gone.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(true) interrupts the background thread and makes AsyncTask call onCancelled
			// instead of onPostExecute, so onLoadFinished never touches the destroyed views.
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Binds photo thumbnails and selection marks for the grid. items and selectAllPositions are
	 * the very objects passed in, so the adapter reads photoItems directly and its taps write into
	 * the fragment's selectedItems.
	 */
	public class PhotoAdapter extends BaseAdapter {
		private ImageLoader loader = ImageLoader.getInstance();

		Context context;
		LayoutInflater countSelected;
		SparseBooleanArray selectAllPositions;
		ArrayList<PhotoData> items;

		public PhotoAdapter(Context context, int layoutResourceId,
				ArrayList<PhotoData> items, SparseBooleanArray selectAllPositions) {
			this.context = context;
			countSelected = LayoutInflater.from(this.context);
			this.selectAllPositions = selectAllPositions;
			this.items = new ArrayList<PhotoData>();
			this.items = items;
			// The image loader setup runs again with each new adapter.
			initImageLoader();
		}

		 
		/**
		 * Returns a new array with every position from 0 to size - 1 set to true; to show it, the
		 * caller must build a new adapter around it.
		 */
		public SparseBooleanArray selectAll() {
			SparseBooleanArray temp = new SparseBooleanArray();
			for (int i = 0; i < items.size(); i++) {
				temp.put(i, true);
			}
			return temp;
		}

		/**
		 * Returns the paths of selected positions in grid order; positions missing from the array
		 * count as unselected.
		 */
		public ArrayList<String> getSelectedPaths() {
			ArrayList<String> selectePhotos = new ArrayList<String>();
			for (int i = 0; i < items.size(); i++) {
				if (selectAllPositions.get(i))
					selectePhotos.add(items.get(i).getImagePath());
			}
			return selectePhotos;
		}

		public Integer countSelectedItems() {
			Integer count = 0;
			for (int i = 0; i < items.size(); i++) {
				if (selectAllPositions.get(i))
					count++;
			}
			return count;
		}

	

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through its ViewHolder, sets the checked look from the selection
		 * array, then picks a Glide load by the photo's rotation and the brightness setting. Click
		 * listeners are set on every bind, because a recycled view may now show another position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = countSelected.inflate(
						R.layout.list_item_photo, null);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.ivPhoto);

				holder.checkButton = (ImageButton) convertView
						.findViewById(R.id.rememberMeCheckBox);
				holder.overlay = (ImageView) convertView
						.findViewById(R.id.picture);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// Checked items get the check image and the overlay color; unchecked items get the
				// darker gray background and no check image.
				if (selectAllPositions.get(position)) {
					holder.checkButton
							.setBackgroundResource(R.drawable.iv_photo_checked);
					holder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
				} else {
					holder.checkButton.setBackgroundResource(0);
					holder.overlay.setBackgroundColor(getResources().getColor(
							android.R.color.darker_gray));
				}

				String path = items.get(position).getImagePath();
				// A null or empty path skips the image load, so a recycled view keeps whatever
				// thumbnail it showed before.
				if (path != null && !path.equals("")) {
					// There are four cases. No rotation with brightness 0 loads straight into the
					// view. Rotation with brightness 0 goes through ThumbTarget. No rotation with
					// brightness 1 applies a brightness transformation of 0.1. Any other mix,
					// including brightness values other than 0 and 1, goes through
					// RotatedThumbTarget with no brightness change.
					if (items.get(position).getRotate() == 0
							&& IntSettingsStore.getBrightness(
									getActivity(),
									"param_valid_brightness") == 0) {

						Glide.with(context)
								.load("file://" + path)
								.into(holder.thumbnail);

					} else if (items.get(position).getRotate() != 0
							&& IntSettingsStore.getBrightness(
									getActivity(),
									"param_valid_brightness") == 0) {

						Glide.with(context)
								.load("file://" + path)
								.asBitmap()
								.into(new ThumbTarget(holder.thumbnail,
										position, holder));
					} else if (items.get(position).getRotate() == 0
							&& IntSettingsStore.getBrightness(
									getActivity(),
									"param_valid_brightness") == 1) {

						Glide.with(context)
								.load("file://" + path)
								.bitmapTransform(
										new Transformation[] { new BrightnessTransformation(context,
												0.1F) }).into(holder.thumbnail);

					} else {

						Glide.with(context)
								.load("file://" + path)
								.asBitmap()
								.into(new RotatedThumbTarget(holder.thumbnail,
										position, holder));
					}
				}

				convertView.setOnClickListener(new ItemClickListener(position));
				convertView.setOnLongClickListener(new LongClickListener());
			} catch (Exception e) {
				e.printStackTrace();

			}
			return convertView;
		}

		/**
		 * Ignores the bitmap Glide delivers and shows one that loadRotatedBitmap decodes again on
		 * the main thread, 512 pixels wide and turned by the item's rotation. position is fixed at
		 * bind time and read against items when the load completes.
		 */
		class ThumbTarget extends BitmapImageViewTarget {
			final int position;
			final ViewHolder holder;

			ThumbTarget(ImageView view, int position, ViewHolder holder) {
				super(view);
				this.position = position;
				this.holder = holder;
			}

			@Override
			protected void setResource(Bitmap bitmap) {
				super.setResource(loadRotatedBitmap(
						items.get(position).getImagePath(),
						items.get(position).getRotate(), holder.thumbnail));

			}
		}

		/**
		 * Does the same replacement as ThumbTarget and serves the remaining rotation and
		 * brightness cases, so no brightness change is applied on this path.
		 */
		class RotatedThumbTarget extends BitmapImageViewTarget {
			final int position;
			final ViewHolder holder;

			RotatedThumbTarget(ImageView view, int position, ViewHolder holder) {
				super(view);
				this.position = position;
				this.holder = holder;
			}

			@Override
			protected void setResource(Bitmap bitmap) {
				super.setResource(loadRotatedBitmap(
						items.get(position).getImagePath(),
						items.get(position).getRotate(), holder.thumbnail));

			}
		}

		/**
		 * Enters selection mode, then performClick runs this view's ItemClickListener, so the
		 * pressed photo becomes the first one selected. Returning false leaves the long press
		 * unconsumed.
		 */
		class LongClickListener implements View.OnLongClickListener {

			public boolean onLongClick(View v) {

				selectionMode = true;
				((MainActivity) getActivity()).startSelectionMode();

				v.performClick();
				return false;
			}

		}

		/**
		 * In selection mode it toggles this position and updates the check look on the tapped view
		 * directly, without a grid refresh; otherwise it opens the full-screen viewer at this
		 * position.
		 */
		class ItemClickListener implements View.OnClickListener {
			final int position;

			ItemClickListener(int position) {
				this.position = position;
			}

			public void onClick(View v) {

				if (selectionMode) {
					boolean val = selectAllPositions.get(position);
					ImageButton ib = (ImageButton) v
							.findViewById(R.id.rememberMeCheckBox);
					ImageView iv = (ImageView) v.findViewById(R.id.picture);
					if (val) {
						ib.setBackgroundResource(0);
						iv.setBackgroundColor(getResources().getColor(
								android.R.color.darker_gray));
					}
					if (!val) {
						ib.setBackgroundResource(R.drawable.iv_photo_checked);
						iv.setBackgroundColor(Color.parseColor("#55000000"));
					}
					selectAllPositions.put(position, !val);

					Integer selectedCount = countSelectedItems();
					((MainActivity) getActivity()).updateSelectionBar(selectedCount
							+ "");
					Log.i("111==>", selectedCount + "");
					// Deselecting the last photo leaves selection mode; any other count clears the
					// select-all state, so the next toggle selects all again.
					if (selectedCount == 0) {
						selectionMode = false;
						getActivity().invalidateOptionsMenu();
						((MainActivity) getActivity()).setAppTitle();
					} else {
						allSelected = false;
						MainActivity.selectView.setText("Select All");
					}

				} else {
					Intent intent = new Intent(getActivity(),
							ImageSlidingActivity.class);
					Log.i("PhotoFrag==>", "position-- " + position);
					// The whole photoItems list goes along as the "arrylist" extra together with
					// the position, which indexes it because the adapter shares that list; the
					// result returns to the activity under request code 49.
					intent.putExtra("arrylist", photoItems);
					intent.putExtra("position", position);
					getActivity().startActivityForResult(intent, 49);
				}
			}
		}

	}

	/**
	 * Holds the three child views of one grid cell, so getView looks them up only once per
	 * inflated view.
	 */
	public static class ViewHolder {
		ImageView thumbnail;
		ImageButton checkButton;
		ImageView overlay;
	}

}
