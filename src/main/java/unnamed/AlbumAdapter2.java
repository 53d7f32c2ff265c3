/*
 * Binds a list of albums to rows that show a cover image, the album name and a photo count, and
 * marks the row whose folder matches the path given to setAlbums. setAlbums replaces both the list
 * and that path and asks the list to redraw, after which getView reads them for each row. Covers
 * load through Glide, and an album with a nonzero rotation goes through AlbumImageTarget, which
 * decodes, scales and rotates the file itself. The constructor also configures the shared
 * Universal Image Loader instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import appalert.mygallery.photos.gallery.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter2 extends BaseAdapter {
    /**
     * Owned by the adapter: setAlbums copies the caller's elements into it instead of keeping the
     * caller's list.
     */
    ArrayList<AlbumData> albums = new ArrayList<AlbumData>();
    LayoutInflater inflater;
    Context context;
    ImageLoader imageLoader;
    int selectedIndex = 0;
    /**
     * Folder path of the row to mark, compared in getView against each album's folder.
     */
    String albumPath;


    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    /**
     * The context must supply the layout inflater service, and every adapter created calls init on
     * the shared image loader again.
     */
    public AlbumAdapter2(Context ctx){
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = ctx;
        initImageLoader();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    public AlbumData getAlbum(int position)
    {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an album's id changes whenever setAlbums reorders or
        // replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        // Rows are recycled. A new row looks up its child views once and keeps them in its tag,
        // and a reused row gets them back from the tag, so every view below must be set on both
        // paths.
        if(convertView == null){
            holder = new AlbumViewHolder();
            convertView = inflater.inflate(R.layout.list_item_movephoto,null);
            holder.nameView = (TextView)convertView.findViewById(R.id.tvAlbum);
            holder.coverImage = (ImageView)convertView.findViewById(R.id.ivAlbum);
            holder.overlay  = (ImageView) convertView.findViewById(R.id.ivtransparent);
            holder.doneIcon = (ImageView)convertView.findViewById(R.id.ivDone);
            holder.countView = (TextView)convertView.findViewById(R.id.tvAlbumCount);
            convertView.setTag(holder);
        }else{
            holder = (AlbumViewHolder)convertView.getTag();
        }
        try {
            File newBucket = new File(albums.get(position).getAlbumPath());

            String path = null;
            // For a file path the folder is its parent; a directory is the folder itself.
            if (newBucket.isDirectory() == false) {
                path = newBucket.getParent().toString();

            } else {

                path = newBucket.getPath().toString();

            }

            // Compares against the field set by setAlbums, not the local of the same name declared
            // below. A null field never matches, so no row is marked.
            if(path.equals(albumPath)) {
                Log.e("getalbumpath",""+albumPath);
                holder.doneIcon.setVisibility(View.VISIBLE);
                // An overlay hidden in an earlier binding of a reused row is shown again.
                holder.overlay.setVisibility(View.VISIBLE);
                holder.overlay.setBackgroundColor(Color.parseColor("#55000000"));
            }
            else{
                // Both views are hidden here as well as shown above, because a recycled row may
                // still carry the mark from another album.
                holder.doneIcon.setVisibility(View.GONE);
                holder.overlay.setVisibility(View.GONE);
            }

            String albumPath = albums.get(position).getAlbumPath();
            // An album with a null or empty path gets no cover load.
            if (albumPath != null && !albumPath.equals("")) {
                // Unrotated covers go straight into the view, and others load as a bitmap into
                // AlbumImageTarget, which supplies the rotated image.
                if (albums.get(position).getRotate() == 0) {
                    Glide.with(context).load("file://" + albumPath).into(holder.coverImage);
                } else {
                    Glide.with(context).load("file://" + albumPath).asBitmap().into(new AlbumImageTarget(holder.coverImage, position, holder));
                }
            }
            holder.nameView.setText(albums.get(position).getAlbumName());
            // For a count of 12 the text reads "(12)".
            holder.countView.setText("("+ albums.get(position).getPhotoCount() + ")");
        }catch(Exception e)
        {
        }
        // Any exception above is dropped, and the row is returned as far as it was bound.
        return convertView;
    }

    /**
     * Scales to a fixed width of 512 with the height kept in proportion by integer division, then
     * rotates by the given degrees. A 4000x3000 file gets a height of 512*3000/4000 = 384, and a
     * 90 degree turn then yields 384x512.
     */
    public Bitmap decodeScaledRotated(String fileName , int rotate, ImageView imgView) {
        final int THUMBNAIL_SIZE = 512;
        Bitmap imageBitmap = BitmapFactory.decodeFile(fileName);
        imageBitmap = Bitmap.createScaledBitmap(imageBitmap, THUMBNAIL_SIZE,(THUMBNAIL_SIZE * imageBitmap.getHeight()) / imageBitmap.getWidth(), true);
        Matrix matrix = new Matrix();

        matrix.postRotate(rotate);
        Bitmap rotatedBitmap = Bitmap.createBitmap(imageBitmap ,0,0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);

        return rotatedBitmap;
    }


    /**
     * Glide target that shows decodeScaledRotated of the album's file and rotation instead of the
     * bitmap Glide delivers. The position is captured at bind time and looked up in albums when
     * the load finishes.
     */
    class AlbumImageTarget extends BitmapImageViewTarget {
        final int position;
        final AlbumViewHolder holder;

        AlbumImageTarget(ImageView imageView, int position, AlbumViewHolder vh)
        {
            super(imageView);
            this.position = position;
            this.holder = vh;
        }
        @Override
        protected void setResource(Bitmap bitmap)
        {
            super.setResource(decodeScaledRotated(albums.get(position).getAlbumPath(),albums.get(position).getRotate(),holder.coverImage));
        }
    }

    /**
     * Sets the marked path before replacing the list, so the redraw at the end sees both. If
     * newAlbums is null, addAll throws, the error is printed, the list stays empty and the redraw
     * still happens.
     */
    public void setAlbums(List<AlbumData> newAlbums ,final String ap) {
        try {
            albumPath=ap;
            albums.clear();
            albums.addAll(newAlbums);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the default display options and the loader configuration, then initialises the shared
     * ImageLoader singleton with them.
     */
    private void initImageLoader() {
        try {

            DisplayImageOptions.Builder defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.iv_photo_back)
                    .cacheInMemory(true)
                    .showImageOnFail(R.drawable.iv_photo_back)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageForEmptyUri(R.drawable.iv_photo_back)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer(300))
                    ;
            final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(defaultOptions.build())
                    .threadPoolSize(10)
                    .memoryCache(new LruMemoryCache(19456))
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .imageDownloader(new BaseImageDownloader(context))
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Fetched again outside the try so the field refers to the singleton even when building
        // the configuration or calling init threw.
        imageLoader = ImageLoader.getInstance();

    }

    /**
     * Child views of one row, cached in the row's tag by getView.
     */
    class AlbumViewHolder{
        TextView nameView;
        TextView countView;
        ImageView coverImage;
        ImageView overlay;
        ImageView doneIcon;
    }
}
