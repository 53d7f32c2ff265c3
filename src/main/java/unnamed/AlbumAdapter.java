/*
 * Binds a list of AlbumData entries to RecyclerView rows that show a cover, a name and a count,
 * and lets the user open, hide or delete an album. Image covers load through Glide, going through
 * a rotating target or a brightness transformation when those settings apply; video covers are
 * decoded on a ThumbnailLoadTask and kept in a weak map keyed by path. A long press opens an
 * options dialog that starts HideAlbumTask, or a confirm dialog that starts DeleteAlbumTask. Both
 * tasks query MediaStore by bucket id, move or drop each file's record in the JSON lists kept by
 * AlbumJsonStore, share the adapter's progressDialog field and end by asking the media scanner to
 * rescan external storage.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import appalert.mygallery.photos.gallery.AlbumPhotoListActivity;
import appalert.mygallery.photos.gallery.MainActivity;
import appalert.mygallery.photos.gallery.R;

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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The adapter keeps the list it is given rather than a copy, so DeleteAlbumTask removing an entry
 * also changes the caller's list.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * While true, a tap on a row opens nothing; onLongClick sets it only for the length of the
	 * showAlbumOptions call.
	 */
	public boolean selectionMode = false;
	Activity activity;
	ArrayList<AlbumData> albums;
	Fragment fragment;
	/**
	 * Computed once when the class loads; it ends with a slash so HideAlbumTask can append a bare
	 * file name to build the target path.
	 */
	public static final String hiddenDir = Environment.getExternalStorageDirectory() + "/.PhotoApp/.Photos/";
	/**
	 * Assigned anew by each task's onPreExecute and dismissed in that task's onPostExecute, so the
	 * field always refers to the most recently started task's dialog.
	 */
	ProgressDialog progressDialog;
	/**
	 * Written by DeleteAlbumTask with the number of video rows found for the album being deleted.
	 */
	int videoCount;
	String[] projection;

	/**
	 * Keys are held weakly, so an entry can vanish once nothing else references its path string. A
	 * null value is a placeholder meaning a decode has been started. The map is synchronized
	 * because ThumbnailLoadTask writes to it from a worker thread while onBindViewHolder reads it
	 * on the UI thread.
	 */
	Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
	Gson gson = new Gson();
	/**
	 * Gson needs the full generic type to rebuild a List<PhotoData>; the TypeToken subclass keeps
	 * it at runtime despite erasure. It is used for both the stored image list and the stored
	 * video list.
	 */
	Type listType = new PhotoListToken().getType();
	/**
	 * Set by DeleteAlbumTask to the date-taken column of whichever table it is about to query.
	 */
	String sortColumn;

	public AlbumAdapter(Activity activity, ArrayList<AlbumData> albums, Fragment fragment) {
		this.activity = activity;
		this.albums = albums;
		this.fragment = fragment;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		RecyclerView.ViewHolder viewHolder;
		if (MainActivity.matchedAlbums.size() > 0 && MainActivity.listMode == 0) {
			View v1 = inflater.inflate(R.layout.list_item_album1, parent, false);
			viewHolder = new AlbumViewHolder(v1);
		}else{
			View v1 = inflater.inflate(R.layout.list_item_album, parent, false);
			viewHolder = new AlbumViewHolder(v1);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		AlbumViewHolder viewHolder = (AlbumViewHolder) holder;

		String coverPath = albums.get(position).getAlbumPath();
		// A video thumbnail decoded for an earlier album of this row is not shown.
		viewHolder.cover.setTag(R.id.ivAlbum, coverPath);

		// With a null or empty cover path, no image is loaded, but the text, listeners and
		// visibility below are still applied.
		if (coverPath != null && !coverPath.equals("")) {
			if (albums.get(position).getAlbumType().equals("0")) {
				// The four branches pick a loader from the rotate value and the brightness
				// setting. Rotate 0 with brightness 0 loads directly; nonzero rotate with
				// brightness 0 uses ThumbnailTarget; rotate 0 with brightness 1 applies
				// BrightnessTransformation at 0.1; everything else, including any brightness value
				// other than 0 or 1, uses RotatedCoverTarget.
				if (albums.get(position).getRotate() == 0 && IntSettingsStore.getBrightness(activity, "param_valid_brightness") == 0) {
					Glide.with(activity)
							.load("file://" + coverPath)
							.into(viewHolder.cover);
				}else if (albums.get(position).getRotate() != 0 && IntSettingsStore.getBrightness(activity, "param_valid_brightness") == 0){
					Glide.with(activity)
							.load("file://" + coverPath)
							.asBitmap()
							.into(new ThumbnailTarget(viewHolder.cover, position, viewHolder));
				}else  if (albums.get(position).getRotate() == 0 && IntSettingsStore.getBrightness(activity, "param_valid_brightness") == 1){
					Glide.with(activity)
							.load("file://" + coverPath)
							.bitmapTransform(new Transformation[]{new BrightnessTransformation(activity, 0.1f)})
							.into(viewHolder.cover);
				} else {
					Glide.with(activity)
							.load("file://" + coverPath)
							.asBitmap()
							.into(new RotatedCoverTarget(viewHolder.cover, position, viewHolder));

				}
				if (albums.get(position).getRotate() == 0 && IntSettingsStore.getBrightness(activity, "param_valid_brightness") == 0) {
					Glide.with(activity)
							.load("file://" + coverPath)
							.into(viewHolder.cover);
				}else if (IntSettingsStore.getBrightness(activity, "param_valid_brightness") == 0) {
					Glide.with(activity)
							.load("file://" + coverPath)
							.asBitmap()
							.into(new CoverTarget(viewHolder.cover, position, viewHolder));
				}

			} else {
				try {
					// A hit can return the null placeholder while the decode is still running;
					// setImageBitmap(null) then leaves the view empty, and the running task paints
					// only the view it was given.
					if (bitmapCache.containsKey(coverPath)) {
						viewHolder.cover.setImageBitmap(bitmapCache.get(coverPath));

					} else {
						// The null placeholder is written before execute(); the task overwrites it
						// with the real bitmap from the background thread once decoding ends.
						bitmapCache.put(coverPath, null);
						new ThumbnailLoadTask(viewHolder.cover).execute(new String[]{coverPath});
					}
				}catch(Exception e) {e.printStackTrace();}
			}
		}

		viewHolder.titleText.setText(albums.get(position).getAlbumName());
		// The count appears in parentheses, so a count of 12 shows as "(12)".
		viewHolder.countText.setText("("+albums.get(position).getPhotoCount()+")");

		// Each bind creates new listeners holding the position at bind time, replacing those set
		// by an earlier bind of this recycled view.
		viewHolder.mainLayout.setOnClickListener(new AlbumClickListener(position));
		viewHolder.mainLayout.setOnLongClickListener(new AlbumLongClickListener(position));

		// In edit mode every row shows its delete icon, and that icon leads to the same confirm
		// dialog as the long-press menu.
		if (MainActivity.editMode == 1) {
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
		}else {
			viewHolder.deleteButton.setVisibility(View.GONE);
		}

		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(position);
			}
		});

		// In list mode 0, a row stays visible only if its trimmed, lowercased name is in
		// matchedAlbums; " Camera " must appear there as "camera". With no matches at all, every
		// row is hidden.
		if (MainActivity.listMode == 0) {
			if (MainActivity.matchedAlbums.size() > 0) {
				int pos = MainActivity.matchedAlbums.indexOf(albums.get(position).getAlbumName().trim().toLowerCase());
				if (pos == -1) {
					viewHolder.mainLayout.setVisibility(View.GONE);
				} else viewHolder.mainLayout.setVisibility(View.VISIBLE);
			} else viewHolder.mainLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return albums.size();
	}

	@Override
	public int getItemViewType(int position) {
		return albums.get(position).getType();
	}

	/**
	 * Both row layouts must provide ivAlbum, tvAlbum, tvAlbumCount, lout_main and delete, because
	 * onBindViewHolder uses each of them without a null check.
	 */
	public class AlbumViewHolder extends RecyclerView.ViewHolder {

		CardView playCard;
		ImageView cover;
		TextView titleText;
		TextView countText;
		RelativeLayout mainLayout;
		ImageView deleteButton;

		public AlbumViewHolder(View itemView) {
			super(itemView);

			playCard = (CardView) itemView.findViewById(R.id.toplay);
			cover = (ImageView) itemView.findViewById(R.id.ivAlbum);
			titleText = (TextView) itemView.findViewById(R.id.tvAlbum);
			countText = (TextView) itemView.findViewById(R.id.tvAlbumCount);
			mainLayout = (RelativeLayout) itemView.findViewById(R.id.lout_main);
			deleteButton = (ImageView)itemView.findViewById(R.id.delete);
		}
	}


	/**
	 * Takes the platform micro thumbnail and center-crops it to 80x80. If the video cannot be
	 * decoded, extractThumbnail returns null and the compress call throws; the exception is
	 * printed and null is returned.
	 */
	public Bitmap extractVideoThumbnail(String videoPath) {
		Bitmap bitmap = null;
		try {

			bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);

			// OPTIONS_RECYCLE_INPUT frees the micro thumbnail, so only the 80x80 copy survives.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bytes);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * Raw AsyncTask: doInBackground runs the decode on a worker thread, and onPostExecute hands
	 * the result to showThumbnail on the UI thread, which is the only place the view is touched.
	 */
	class ThumbnailLoadTask extends AsyncTask {
		String path;
		private ImageView imageView;

		protected Object doInBackground(Object[] paths) {
			return this.decodeThumbnail((String[]) paths);
		}

		protected void onPostExecute(Object object) {
			this.showThumbnail((Bitmap) object);
		}

		public ThumbnailLoadTask(ImageView imageView) {
			this.imageView = imageView;
		}

		/**
		 * Replaces the bind-time null placeholder with the result, even when that result is null.
		 * A null result therefore stays cached, and later binds of that path find the key and do
		 * not start another decode.
		 */
		protected Bitmap decodeThumbnail(String... paths) {
			Bitmap bitmap = null;
			this.path = paths[0];
			bitmap = AlbumAdapter.this.extractVideoThumbnail(paths[0]);

			AlbumAdapter.this.bitmapCache.put(this.path, bitmap);
			return bitmap;
		}

		protected void showThumbnail(Bitmap bitmap) {
			// A cancelled task must not paint into a view that has been rebound to another album.
			if (this.isCancelled()) {
				bitmap = null;
			}

			// path was set by decodeThumbnail before this runs, so comparing it with the view's
			// tag works only because the tag is written on every bind before any load starts.
			if (this.imageView != null && bitmap != null && this.path.equals(this.imageView.getTag(R.id.ivAlbum))) {
				this.imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * An empty subclass so that getType() can read List<PhotoData> from the generic superclass.
	 */
	class PhotoListToken extends TypeToken<List<PhotoData>> {
	}


	/**
	 * Decodes the whole file, scales it to 512 pixels wide with the aspect ratio kept, then
	 * rotates it by angle degrees. For a 4000x3000 photo, the height is 512*3000/4000 = 384, and a
	 * 90-degree rotation gives 384x512. If the file cannot be decoded, decodeFile returns null and
	 * the getHeight call throws.
	 */
	public Bitmap decodeRotatedBitmap(String filePath, int angle, ImageView image) {

		Bitmap original = BitmapFactory.decodeFile(filePath);
		int reqWidth = 512;

		int reqHeight = (reqWidth * original.getHeight()) / original.getWidth();

		Bitmap bitmap = Bitmap.createScaledBitmap(original, reqWidth, reqHeight, true);

		Matrix matrix = new Matrix();

		matrix.postRotate(angle);

		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return rotated;
	}

	/**
	 * Each of the three target classes behaves the same way: Glide's decoded bitmap is discarded
	 * and the cover is rebuilt by decodeRotatedBitmap from the album at the captured position,
	 * read when Glide delivers the result.
	 */
	class ThumbnailTarget extends BitmapImageViewTarget {
		final int position;
		final AlbumViewHolder viewHolder;

		ThumbnailTarget(ImageView imageView, int position, AlbumViewHolder viewHolder) {
			super(imageView);
			this.position = position;
			this.viewHolder = viewHolder;
		}

		@Override
		protected void setResource(Bitmap resource) {
			// This decode of the full file happens on the thread Glide uses to deliver resources
			// to targets.
			super.setResource(decodeRotatedBitmap(albums.get(this.position).getAlbumPath(), albums.get(this.position).getRotate(), viewHolder.cover));
		}
	}

	/**
	 * Used on bind for a rotated cover while the brightness setting is 0, after the loads above.
	 */
	class CoverTarget extends BitmapImageViewTarget {
		final int position;
		final AlbumViewHolder viewHolder;

		CoverTarget(ImageView imageView, int position, AlbumViewHolder viewHolder) {
			super(imageView);
			this.position = position;
			this.viewHolder = viewHolder;
		}

		@Override
		protected void setResource(Bitmap resource) {
			super.setResource(decodeRotatedBitmap(albums.get(this.position).getAlbumPath(), albums.get(this.position).getRotate(), viewHolder.cover));
		}
	}
	/**
	 * Reached when brightness is not 0 and the branches above do not apply, so the image is
	 * rotated but no brightness transformation is applied.
	 */
	class RotatedCoverTarget extends BitmapImageViewTarget {
		final int position;
		final AlbumViewHolder viewHolder;

		RotatedCoverTarget(ImageView imageView, int position, AlbumViewHolder viewHolder) {
			super(imageView);
			this.position = position;
			this.viewHolder = viewHolder;
		}

		@Override
		protected void setResource(Bitmap resource) {
			super.setResource(decodeRotatedBitmap(albums.get(this.position).getAlbumPath(), albums.get(this.position).getRotate(), viewHolder.cover));
		}
	}

	/**
	 * Opens the album's photo list only when it has at least one photo and no selection is in
	 * progress. Request code 49 lets the activity recognise the result in onActivityResult.
	 */
	class AlbumClickListener implements View.OnClickListener {

		final int position;

		AlbumClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (!AlbumAdapter.this.selectionMode) {
				if (albums.get(position).getPhotoCount() > 0) {
					Intent intent = new Intent(AlbumAdapter.this.activity, AlbumPhotoListActivity.class);
					// The album's photo collection travels as an extra, so it must be of a type
					// Intent extras accept.
					intent.putExtra("data", albums.get(position).getPhotos());
					intent.putExtra("albumname", "" + albums.get(position).getAlbumName());
					intent.putExtra("albumid", "" + albums.get(position).getAlbumId());
					// Extra keys are plain strings that the receiving activity has to use with
					// exactly the same spelling, this one included.
					intent.putExtra("photoount", albums.get(position).getPhotoCount());
					AlbumAdapter.this.activity.startActivityForResult(intent, 49);
				}
			}
		}
	}

	class AlbumLongClickListener implements View.OnLongClickListener {
		final int position;

		AlbumLongClickListener(int position) {
			this.position = position;
		}

		/**
		 * Returning true consumes the long press, so the row's click listener does not also open
		 * the album. showAlbumOptions returns as soon as the dialog is shown, so selectionMode is
		 * false again before the user picks an item.
		 */
		public boolean onLongClick(View view) {
			AlbumAdapter.this.selectionMode = true;
			if (AlbumAdapter.this.selectionMode) {
				AlbumAdapter.this.showAlbumOptions(this.position);
				AlbumAdapter.this.selectionMode = false;
			}
			return true;
		}
	}


	/**
	 * The order of the items fixes the indices OptionsClickListener tests: 0 is Hide, 1 is Delete
	 * Album, 2 is Cancel. Reordering the list means updating both places.
	 */
	public void showAlbumOptions(final int position) {
		CharSequence items[];
		final List<String> s = new ArrayList<String>();
		s.add("Hide");
		s.add("Delete Album");
		s.add("Cancel");
		items = s.toArray(new String[s.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(items, new OptionsClickListener(position));
		builder.create().show();
	}

	class OptionsClickListener implements DialogInterface.OnClickListener {
		final int position;

		OptionsClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 2) {
				dialog.cancel();
			} else if (which == 1) {
				confirmDelete(this.position);
			} else if (which == 0) {

				// The directory is created on the UI thread before the task starts, so the rename
				// or copy targets have a parent folder.
				ensureHiddenDir();
				new HideAlbumTask(albums.get(this.position).getAlbumId()).execute();

			}
		}
	}

	/**
	 * The result of mkdirs is not checked. If the folder cannot be created, each rename in
	 * HideAlbumTask fails and each copy throws, so every file is skipped with its original left in
	 * place.
	 */
	public void ensureHiddenDir() {
		File dir = new File(hiddenDir);

		if (dir.exists() && dir.isDirectory()) {
			System.out.println("Directory exist");
		} else {
			try {
				dir.mkdirs();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * albumId is matched against bucket_id in both MediaStore queries, whatever the constructor
	 * parameter is called.
	 */
	public class HideAlbumTask extends AsyncTask<Void, String, Void> {
		String albumId;

		public HideAlbumTask(String pathToHide) {
			this.albumId = pathToHide;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Any failure to show the dialog is swallowed; the task still runs and
				// onPostExecute guards its dismiss in the same way.
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage("Hide Album... ");
				progressDialog.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// The hidden list is parsed once and appended to in memory, and it is written back
			// after each file, so files already handled stay recorded if a later one fails.
			Type listType = new HiddenPhotoListToken().getType();
			ArrayList<HiddenPhotoData> tempHiddenImages = null;

			if (AlbumJsonStore.getHidePhoto(activity).equals("")) {
				tempHiddenImages = new ArrayList<>();
			} else {
				tempHiddenImages = gson.fromJson(AlbumJsonStore.getHidePhoto(activity), listType);
			}

			// Images
			int index = 0;
			try {
				String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DATE_MODIFIED};
				// Lists the bucket's images, newest first by date taken.
				final Cursor cursor = AlbumAdapter.this.activity.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_id = ?", new String[]{this.albumId}, "datetaken DESC");
				// The image total is the denominator of the progress text for this loop.
				int count = cursor.getCount();

				ArrayList<PhotoData> tempImages = null;
				if (cursor.getCount() > 0) {
					if (AlbumJsonStore.getImageList(activity).equals("")) {
						tempImages = new ArrayList<>();
					} else {
						tempImages = gson.fromJson(AlbumJsonStore.getImageList(activity), AlbumAdapter.this.listType);
					}

					for (int j = 0; j < cursor.getCount(); j++) {
						cursor.moveToPosition(j);
						int dataId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
						String path = cursor.getString(dataId);
						File oldfile = new File(path);
						File newfile = new File(hiddenDir + oldfile.getName());
						Log.e("new path==?", hiddenDir + oldfile.getName());
						// A file of the same name hidden earlier is not overwritten; this one
						// stays.
						if (newfile.exists()) continue;
						// try to rename the image
						if (oldfile.renameTo(newfile)) {

							try {

								// Removing the MediaStore row by its old path stops gallery
								// queries from returning the moved file.
								AlbumAdapter.this.activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{oldfile.getPath()});

								PhotoData c = new PhotoData();
								c.setImagePath(path);
								// The probe holds only a path, so it finds the stored record only
								// if PhotoData equality compares image paths.
								if (tempImages.contains(c)) {
									int indexOf = tempImages.indexOf(c);

									if (indexOf != -1) {
										int id = tempImages.indexOf(c);
										HiddenPhotoData item = new HiddenPhotoData();
										// The hidden record keeps the file's original path and
										// name, not its path under hiddenDir.
										item.setImagePath(oldfile.getPath());
										item.setImageName(oldfile.getName());
										item.setDuration(tempImages.get(id).getDuration());
										item.setType(tempImages.get(id).getAlbumType());
										item.setRotate(tempImages.get(id).getRotate());
										item.setAddedDate(tempImages.get(id).getAddedDate());
										item.setCreatedDate(tempImages.get(id).getCreatedDate());
										item.setDurationMillis(String.valueOf(tempImages.get(id).getDurationMillis()));
										item.setAlbumId(tempImages.get(id).getAlbumId());
										item.setAlbumName(tempImages.get(id).getAlbumName());
										item.setResolution(tempImages.get(id).getResolution());

										tempHiddenImages.add(item);
										AlbumJsonStore.setHidePhoto(AlbumAdapter.this.activity, gson.toJson(tempHiddenImages));

										// id is an int, so this removes by index rather than by
										// object.
										tempImages.remove(id);
									}

									AlbumJsonStore.setImageList(AlbumAdapter.this.activity, AlbumAdapter.this.gson.toJson(tempImages));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Only files moved by rename advance this counter; files handled by
							// the copy branch publish no progress.
							index = index + 1;
							publishProgress(index + "/" + count);

						} else {
							// rename failed: copy, then delete the original
							try {
								// If the copy throws, the original file, its MediaStore row and
								// the stored lists are all left untouched.
								copyFile(oldfile, newfile);
							} catch (IOException e) {
								e.printStackTrace();
								continue;
							}

							AlbumAdapter.this.activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{oldfile.getPath()});

							PhotoData c = new PhotoData();
							c.setImagePath(path);
							if (tempImages.contains(c)) {
								int indexOf = tempImages.indexOf(c);

								if (indexOf != -1) {
									int id = tempImages.indexOf(c);
									HiddenPhotoData item = new HiddenPhotoData();
									item.setImagePath(oldfile.getPath());
									item.setImageName(oldfile.getName());
									item.setDuration(tempImages.get(id).getDuration());
									item.setType(tempImages.get(id).getAlbumType());
									item.setRotate(tempImages.get(id).getRotate());
									item.setAddedDate(tempImages.get(id).getAddedDate());
									item.setCreatedDate(tempImages.get(id).getCreatedDate());
									item.setDurationMillis(String.valueOf(tempImages.get(id).getDurationMillis()));
									item.setAlbumId(tempImages.get(id).getAlbumId());
									item.setAlbumName(tempImages.get(id).getAlbumName());
									item.setResolution(tempImages.get(id).getResolution());

									tempHiddenImages.add(item);
									AlbumJsonStore.setHidePhoto(AlbumAdapter.this.activity, gson.toJson(tempHiddenImages));

									tempImages.remove(id);

								}

								AlbumJsonStore.setImageList(AlbumAdapter.this.activity, AlbumAdapter.this.gson.toJson(tempImages));
							}

							// The original is deleted only after the copy, the MediaStore row
							// removal and the list updates.
							oldfile.delete();
						}
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Videos; the progress counter continues from the images
			int index2 = index;
			try {
				String[] projection = new String[]{MediaStore.Video.VideoColumns.DATA,
						MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns.DURATION };
				Cursor cursor = activity.getContentResolver().query(
						android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						projection, "bucket_id = ?", new String[]{this.albumId}, "datetaken DESC");

				// The denominator here is the video total while the numerator continues from the
				// images. With 5 images moved, the first moved video of a 4-video album shows
				// "6/4".
				int count = cursor.getCount();

				ArrayList<PhotoData> tempImages = null;
				if (cursor.getCount() > 0) {
					// Videos come from their own stored list but are appended to the same hidden
					// list as images.
					if (AlbumJsonStore.getVideoList(activity).equals(""))
					{
						tempImages = new ArrayList<>();
					}else{
						tempImages = gson.fromJson(AlbumJsonStore.getVideoList(activity), AlbumAdapter.this.listType);
					}
					cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);

					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						int dataId = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
						String path = cursor.getString(dataId);

						File oldfile = new File(path);
						File newfile = new File(hiddenDir + oldfile.getName());
						Log.e("new path", hiddenDir + oldfile.getName());
						// A file of the same name hidden earlier is not overwritten; this one
						// stays.
						if (newfile.exists()) continue;
						// try to rename the video
						if (oldfile.renameTo(newfile)) {
							try {
								AlbumAdapter.this.activity.getContentResolver()
										.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
												new String[]{oldfile.getPath()});

								PhotoData c = new PhotoData();
								c.setImagePath(path);
								if (tempImages.contains(c)) {
									int indexOf = tempImages.indexOf(c);

									if (indexOf != -1) {
										int id = tempImages.indexOf(c);
										HiddenPhotoData item = new HiddenPhotoData();
										item.setImagePath(oldfile.getPath());
										item.setImageName(oldfile.getName());
										item.setDuration(tempImages.get(id).getDuration());
										item.setType(tempImages.get(id).getAlbumType());
										item.setRotate(tempImages.get(id).getRotate());
										item.setAddedDate(tempImages.get(id).getAddedDate());
										item.setCreatedDate(tempImages.get(id).getCreatedDate());
										item.setDurationMillis(String.valueOf(tempImages.get(id).getDurationMillis()));
										item.setAlbumId(tempImages.get(id).getAlbumId());
										item.setAlbumName(tempImages.get(id).getAlbumName());
										item.setResolution(tempImages.get(id).getResolution());

										tempHiddenImages.add(item);
										AlbumJsonStore.setHidePhoto(AlbumAdapter.this.activity, gson.toJson(tempHiddenImages));

										tempImages.remove(id);

									}
									AlbumJsonStore.setVideoList(activity, AlbumAdapter.this.gson.toJson(tempImages));
								}
							} catch (Exception e2) {
								e2.printStackTrace();
							}

							index2 = index2 + 1;
							publishProgress(index2 + "/" + count);
						} else {
							try {
								copyFile(oldfile, newfile);
							} catch (IOException e) {
								e.printStackTrace();
								continue;
							}

							AlbumAdapter.this.activity.getContentResolver()
									.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
											new String[]{oldfile.getPath()});

							PhotoData c = new PhotoData();
							c.setImagePath(path);
							if (tempImages.contains(c)) {
								int indexOf = tempImages.indexOf(c);

								if (indexOf != -1) {
									int id = tempImages.indexOf(c);
									HiddenPhotoData item = new HiddenPhotoData();
									item.setImagePath(oldfile.getPath());
									item.setImageName(oldfile.getName());
									item.setDuration(tempImages.get(id).getDuration());
									item.setType(tempImages.get(id).getAlbumType());
									item.setRotate(tempImages.get(id).getRotate());
									item.setAddedDate(tempImages.get(id).getAddedDate());
									item.setCreatedDate(tempImages.get(id).getCreatedDate());
									item.setDurationMillis(String.valueOf(tempImages.get(id).getDurationMillis()));
									item.setAlbumId(tempImages.get(id).getAlbumId());
									item.setAlbumName(tempImages.get(id).getAlbumName());
									item.setResolution(tempImages.get(id).getResolution());

									tempHiddenImages.add(item);
									AlbumJsonStore.setHidePhoto(AlbumAdapter.this.activity, gson.toJson(tempHiddenImages));

									tempImages.remove(id);
								}

								AlbumJsonStore.setVideoList(activity, AlbumAdapter.this.gson.toJson(tempImages));
							}

							oldfile.delete();
						}
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both branches ask for external storage to be rescanned; broadcasting MEDIA_MOUNTED
			// is rejected by the platform from KitKat on, so newer versions use the scan-file
			// action on the storage root.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
				mediaScanIntent.setData(contentUri);
				activity.sendBroadcast(mediaScanIntent);
			} else {
				File extStorDir = Environment.getExternalStorageDirectory();
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + extStorDir)));
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// values[0] is the "done/total" string from publishProgress, for example "3/10  Hide
			// Album... ".
			progressDialog.setMessage(values[0] + "  Hide Album... ");

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			// Reloads the list that is showing: the full list or a search result.
			if (fragment instanceof AlbumFragment2) {
				((AlbumFragment2) fragment).setupAlbumList();
			} else {
				((AlbumFragment) fragment).loadAlbums();
			}
		}

		/**
		 * Gives Gson the List<HiddenPhotoData> type used to parse and rebuild the hidden list.
		 */
		class HiddenPhotoListToken extends TypeToken<List<HiddenPhotoData>> {
		}
	}

	/**
	 * Returns false without copying when both files resolve to the same absolute path, and true
	 * after a full copy. I/O errors propagate to the caller, which then skips that file.
	 */
	private boolean copyFile(File src, File dst) throws IOException {

		boolean flag = false;
		if(!(src.getAbsolutePath().toString().equals(dst.getAbsolutePath().toString())))
		{
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file, which ends the loop; each pass writes only the len
			// bytes actually read into the 1024-byte buffer.
			while((len = in.read(buf))>0)
			{
				out.write(buf,0,len);
			}
			in.close();
			out.close();

			return true;
		}

		return flag;
	}

	/**
	 * Reached both from a row's delete icon and from the Delete Album option; only Yes starts
	 * DeleteAlbumTask.
	 */
	public void confirmDelete(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Do you want to Delete it?");
		builder.setCancelable(true);
		builder.setPositiveButton("Yes", new DeleteClickListener(position));
		builder.setNegativeButton("No", new CancelClickListener());
		builder.create().show();
	}

	class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	class DeleteClickListener implements DialogInterface.OnClickListener {
		final int position;

		DeleteClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Arguments go in as (albumId, boxed position), and doInBackground reads them back in
			// that order.
			new DeleteAlbumTask().execute(albums.get(position).getAlbumId(), position);
			dialog.dismiss();
		}
	}

	/**
	 * Removes each MediaStore row in the album's bucket and drops the matching records from the
	 * stored image and video lists. No File.delete call is made here; files are touched only
	 * through the MediaStore delete calls.
	 */
	public class DeleteAlbumTask extends AsyncTask<Object, String, String> {
		String albumId;
		int position;

		public DeleteAlbumTask() {
		}

		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage("Delete Album... ");
				progressDialog.show();
			} catch (Exception e) {

			}
		}

		protected String doInBackground(Object... pathObjects) {
			this.albumId = (String) pathObjects[0];
			// The Integer boxed by DeleteClickListener is unboxed back to the row index used in
			// onPostExecute.
			this.position = (int) pathObjects[1];

			// Images
			try {
				sortColumn = MediaStore.Images.ImageColumns.DATE_TAKEN;
				projection = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DATE_MODIFIED};
				final Cursor cursor = activity.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_id = ?", new String[]{this.albumId}, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

				cursor.getCount();

				ArrayList<PhotoData> tempImages = null;
				if (cursor.getCount() > 0) {
					if (AlbumJsonStore.getImageList(activity).equals("")) {
						tempImages = new ArrayList<>();
					} else {
						tempImages = gson.fromJson(AlbumJsonStore.getImageList(activity), listType);
					}

					for (int j = 0; j < cursor.getCount(); j++) {
						cursor.moveToPosition(j);
						int dataId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
						String path = cursor.getString(dataId);

						try {
							// Each row is deleted by its _data path, and the loop continues past
							// any single failure.
							activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{(new File(path)).getPath()});

							PhotoData c = new PhotoData();
							c.setImagePath(path);
							if (tempImages.contains(c)) {
								int indexOf = tempImages.indexOf(c);
								if (indexOf != -1) {
									int id = tempImages.indexOf(c);
									tempImages.remove(id);
								}
								// The image list is saved after each matched record, so records
								// already removed stay removed if a later row fails.
								AlbumJsonStore.setImageList(activity, gson.toJson(tempImages));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Videos
			try {
				sortColumn = MediaStore.Video.VideoColumns.DATE_TAKEN;
				projection = new String[]{MediaStore.Video.VideoColumns.DATA,
						MediaStore.Video.VideoColumns.DATE_TAKEN,
						MediaStore.Video.VideoColumns.DATE_MODIFIED,
						MediaStore.Video.VideoColumns.DURATION};

				Cursor cursor = activity.getContentResolver().query(
						android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						projection, "bucket_id = ?", new String[]{this.albumId}, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");

				// Holds the video total for this album; if the query fails, the exception is
				// caught and the previous value stays.
				videoCount = cursor.getCount();

				ArrayList<PhotoData> tempImages = null;
				if (cursor.getCount() > 0) {
					if (AlbumJsonStore.getVideoList(activity).equals("")) {
						tempImages = new ArrayList<>();
					} else {
						tempImages = gson.fromJson(AlbumJsonStore.getVideoList(activity), listType);
					}

					cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);

					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						int dataId = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
						String path = cursor.getString(dataId);

						try {
							activity.getContentResolver().delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									"_data=?", new String[]{(new File(path)).getPath()});

							PhotoData c = new PhotoData();
							c.setImagePath(path);
							if (tempImages.contains(c)) {
								int indexOf = tempImages.indexOf(c);

								if (indexOf != -1) {
									int id = tempImages.indexOf(c);
									tempImages.remove(id);
								}
								// The video list is rewritten from the same in-memory copy after
								// each matched record.
								AlbumJsonStore.setVideoList(activity, gson.toJson(tempImages));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
			mediaScanIntent.setData(contentUri);
			activity.sendBroadcast(mediaScanIntent);

		}else {

			File extStorDir = Environment.getExternalStorageDirectory();
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + extStorDir)));
		}

			return null;
		}

		/**
		 * albums.remove takes the index captured when the dialog was confirmed, and
		 * notifyDataSetChanged then rebinds every row, so listeners pick up the shifted positions.
		 */
		protected void onPostExecute(String result) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			}

			// Sends a second rescan request after the one made at the end of doInBackground.
			scanMedia();

			albums.remove(this.position);
			notifyDataSetChanged();

			Toast.makeText(activity, "Album deleted", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends the same broadcast the two tasks send, choosing the action by platform version because
	 * MEDIA_MOUNTED is refused from KitKat on.
	 */
	public void scanMedia() {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
			mediaScanIntent.setData(contentUri);
			activity.sendBroadcast(mediaScanIntent);

		}else {

			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

		}

	}

}
