/*
 * Binds a list of PhotoData to a grid, one centre-cropped, 120 dp tall ImageView per photo, which
 * Glide fills from the photo's file path. Until setPhotos is called the list is empty and the grid
 * shows nothing. setPhotos swaps in the given list and asks the grid to redraw.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Grid of every image: one square thumbnail per photo, empty until setPhotos hands the list in.
 */
public class PhotoGridAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<PhotoData> photos = new ArrayList<PhotoData>();

    public PhotoGridAdapter(Context context) {
        this.context = context;
    }

    public void setPhotos(ArrayList<PhotoData> photos) {
        // The given list is kept as it is, not copied.
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView thumbnail = (ImageView) convertView;
        if (thumbnail == null) {
            thumbnail = new ImageView(context);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = GalleryApplication.dpToPx(120);
            // Full column width and a fixed height, with CENTER_CROP filling the cell whatever the
            // photo's aspect.
            thumbnail.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        }
        Glide.with(context).load("file://" + photos.get(position).getImagePath()).into(thumbnail);
        return thumbnail;
    }
}
