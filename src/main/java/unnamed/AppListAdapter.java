/*
 * Feeds a grid with one cell per AppItem in the list it was given. Each cell is built in code as a
 * vertical pair of a 56 dp icon and a centred name. Recycled cells are reused as they are and only
 * rebound, with Glide loading the icon from the item's URL.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The exit screen's app grid: each cell shows an app's icon above its name.
 */
public class AppListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AppItem> apps;

    public AppListAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just the positions, so they say nothing about which app a cell holds once the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is taken to be one built below, with the icon at child 0 and the name at
        // child 1; the binding lines depend on that order.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // 56 dp converted to pixels and used for both sides, so every icon is square whatever
            // the source image's shape.
            int size = GalleryApplication.dpToPx(56);
            cell.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
        }
        AppItem app = apps.get(position);
        Glide.with(context).load(app.getIconUrl()).into((ImageView) cell.getChildAt(0));
        ((TextView) cell.getChildAt(1)).setText(app.getAppName());
        return cell;
    }
}
