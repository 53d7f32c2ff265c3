package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import appalert.mygallery.photos.gallery.sectionedgridview.HeaderLayout;

import java.util.ArrayList;

/**
 * Wraps a grid's adapter and puts each section's header on a row of its own before the section's
 * first item. The last row of a section is padded with empty cells, and the header cell is
 * followed by empty cells up to the row's end; the header itself is drawn across the whole row.
 * Item cells come from the wrapped adapter with their own positions, so its click handling sees
 * the item positions.
 */
public class HeaderGridAdapter extends BaseAdapter {
    private static final int TYPE_FILLER = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_HEADER_FILLER = 2;
    private static final int TYPE_ITEM = 3;

    private final Context context;
    private final BaseAdapter baseAdapter;
    private final int headerLayoutId;
    private final int headerLayoutViewId;
    private final int headerTextId;
    private GridView gridView;
    private HeaderItem[] headers = new HeaderItem[0];
    /** Per cell: its type and, for items and headers, the item position or header index. */
    private final ArrayList<int[]> cells = new ArrayList<int[]>();
    private int builtColumns;
    private View lastItemView;
    private View lastHeaderView;

    public static class HeaderItem {
        final int firstPosition;
        final CharSequence title;

        public HeaderItem(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public HeaderGridAdapter(Context context, BaseAdapter baseAdapter, int headerLayoutId,
                             int headerLayoutViewId, int headerTextId) {
        this.context = context;
        this.baseAdapter = baseAdapter;
        this.headerLayoutId = headerLayoutId;
        this.headerLayoutViewId = headerLayoutViewId;
        this.headerTextId = headerTextId;
        // Rebuilds cells when the wrapped data changes, so positions never point past its items.
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildCells();
                notifyDataSetChanged();
            }
        });
    }

    public void attachTo(GridView gridView) {
        this.gridView = gridView;
    }

    /**
     * Headers are expected in ascending firstPosition; a header whose firstPosition lies past the
     * last item gets no row.
     */
    public void setItems(HeaderItem[] headers) {
        this.headers = headers;
        buildCells();
        notifyDataSetChanged();
    }

    private int columns() {
        int columns = gridView == null ? 1 : gridView.getNumColumns();
        // A column count that isn't positive, as before the grid is attached, is taken as 1.
        return columns > 0 ? columns : 1;
    }

    private void buildCells() {
        cells.clear();
        int columns = columns();
        builtColumns = columns;
        int header = 0;
        for (int position = 0; position < baseAdapter.getCount(); position++) {
            // While, not if, so several headers at the same position each get a row of their own.
            while (header < headers.length && headers[header].firstPosition <= position) {
                // E.g. 3 columns, headers at 0 and 2, items 0-3: H,h,h, i0,i1,F, H,h,h, i2,i3,
                // which is 11 cells.
                while (cells.size() % columns != 0) {
                    cells.add(new int[]{TYPE_FILLER, -1});
                }
                cells.add(new int[]{TYPE_HEADER, header});
                for (int i = 1; i < columns; i++) {
                    cells.add(new int[]{TYPE_HEADER_FILLER, header});
                }
                header++;
            }
            cells.add(new int[]{TYPE_ITEM, position});
        }
    }

    /**
     * The grid asks for the count right after it has worked out its columns, so the rows are laid
     * out again here when the number of columns has changed.
     */
    @Override
    public int getCount() {
        if (columns() != builtColumns) {
            buildCells();
        }
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        int[] cell = cells.get(position);
        if (cell[0] == TYPE_ITEM) {
            return baseAdapter.getItem(cell[1]);
        }
        return cell[0] == TYPE_HEADER ? headers[cell[1]] : null;
    }

    @Override
    public long getItemId(int position) {
        // The cell position, not the wrapped adapter's id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Item types are shifted past the three own types, e.g. a wrapped adapter with 2 types
        // gives 5, items using 3 and 4.
        return TYPE_ITEM + baseAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        int[] cell = cells.get(position);
        return cell[0] == TYPE_ITEM ? TYPE_ITEM + baseAdapter.getItemViewType(cell[1]) : cell[0];
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers and fillers can't be clicked or selected.
        return cells.get(position)[0] == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] cell = cells.get(position);
        switch (cell[0]) {
            case TYPE_ITEM:
                // Kept so the fillers in this row can take its height.
                lastItemView = baseAdapter.getView(cell[1], convertView, parent);
                return lastItemView;
            case TYPE_HEADER:
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(headerLayoutId, parent, false);
                }
                ((HeaderLayout) view.findViewById(headerLayoutViewId)).setHeaderWidth(parent.getWidth());
                ((TextView) view.findViewById(headerTextId)).setText(headers[cell[1]].title);
                lastHeaderView = view;
                return view;
            default:
                MeasureTargetLayout filler = (MeasureTargetLayout) convertView;
                if (filler == null) {
                    filler = new MeasureTargetLayout(context);
                }
                // A filler sizes itself to the header or item view made most recently, so the
                // whole row has one height.
                filler.setMeasureTarget(cell[0] == TYPE_HEADER_FILLER ? lastHeaderView : lastItemView);
                // Invisible, not gone, so the cell still takes its place in the row.
                filler.setVisibility(View.INVISIBLE);
                return filler;
        }
    }
}
