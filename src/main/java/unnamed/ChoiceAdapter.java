/*
 * Reads items, selection state, colors and fonts from the dialog and its builder on every getView
 * call, so a list refresh shows their current values. Positions double as item ids, and recycled
 * rows are rebound in full, including control checks and child order.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import appalert.mygallery.photos.gallery.R;

/**
 * Binds ChoiceDialog items to rows from itemLayoutId. The row root must be a LinearLayout with an
 * R.id.title TextView. For SINGLE or MULTI lists it also needs an R.id.control
 * RadioButton or CheckBox.
 */
class ChoiceAdapter extends BaseAdapter {

	private final ChoiceDialog dialog;
	private final int itemLayoutId;
	private final Alignment itemGravity;

	public ChoiceAdapter(ChoiceDialog dialog, int itemLayoutId, Alignment itemAlignment) {
		this.dialog = dialog;
		this.itemLayoutId = itemLayoutId;
		this.itemGravity = itemAlignment;
	}

	/**
	 * Ids equal positions, so they stay stable only while the items array keeps its order.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount() {
		// A null items array shows an empty list rather than failing.
		return dialog.builder.items != null ? dialog.builder.items.length : 0;
	}

	@Override
	public Object getItem(int index) {
		return dialog.builder.items[index];
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	@SuppressLint("WrongViewCast")
	public View getView(int index, View view, ViewGroup parent) {
		if (view == null) {
			// A reused row still holds the previous item's text, check state and child order;
			// everything below resets them.
			view = LayoutInflater.from(dialog.getContext()).inflate(itemLayoutId, parent, false);
		}
		TextView tv = (TextView) view.findViewById(R.id.title);

		switch (dialog.listType) {
			case SINGLE: {
				RadioButton radio = (RadioButton) view.findViewById(R.id.control);
				// Single mode compares with builder.selectedIndex, while multi mode checks the
				// dialog's selectedIndices set.
				boolean selectedSingle = dialog.builder.selectedIndex == index;
				TintHelper.setTint(radio, dialog.builder.widgetColor);
				radio.setChecked(selectedSingle);
				break;
			}
			case MULTI: {
				CheckBox check = (CheckBox) view.findViewById(R.id.control);
				boolean selectedMulti = dialog.selectedIndices.contains(index);
				TintHelper.setTint(check, dialog.builder.widgetColor);
				check.setChecked(selectedMulti);
				break;
			}
			default:
				break;
		}

		tv.setText(dialog.builder.items[index]);
		tv.setTextColor(dialog.builder.itemColor);
		dialog.setTypeface(tv, dialog.builder.regularFont);
		// The tag joins position and text with a colon, for example "2:Delete".
		view.setTag(index + ":" + dialog.builder.items[index]);

		// Each swap tests which child holds the CompoundButton, so a recycled row that was already
		// swapped is left as it is.
		arrangeChildren((ViewGroup) view);

		// With no itemIds array, the row keeps whatever id it already had.
		if (dialog.builder.itemIds != null) {
			// Indexes past the end of itemIds get no id.
			if (index < dialog.builder.itemIds.length)
				view.setId(dialog.builder.itemIds[index]);
			else
				view.setId(View.NO_ID);
		}

		// From API 21, the CompoundButton in a two-child row loses its own background, leaving
		// only the row's background behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ViewGroup viewGroup = (ViewGroup) view;
			if(viewGroup.getChildCount() == 2 ) {
				if (viewGroup.getChildAt(0) instanceof CompoundButton) {
					viewGroup.getChildAt(0).setBackground(null);
				} else if (viewGroup.getChildAt(1) instanceof CompoundButton) {
					viewGroup.getChildAt(1).setBackground(null);
				}
			}
		}
		return view;
	}

	/**
	 * Gravity keeps the chosen horizontal alignment and always centers vertically; the cast
	 * requires a LinearLayout root.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void arrangeChildren(ViewGroup rootView) {
		((LinearLayout) rootView).setGravity(itemGravity.getGravity() | Gravity.CENTER_VERTICAL);

		if (rootView.getChildCount() == 2) {
			if (itemGravity == Alignment.END && !isRtlLayout() && rootView.getChildAt(0) instanceof CompoundButton) {
				CompoundButton cb = (CompoundButton) rootView.getChildAt(0);
				rootView.removeView(cb);
				TextView tv = (TextView) rootView.getChildAt(0);
				rootView.removeView(tv);
				// Left and right paddings swap so the gap follows the text to its new side; left
				// 16 and right 0 becomes left 0 and right 16.
				tv.setPadding(tv.getPaddingRight(), tv.getPaddingTop(), tv.getPaddingLeft(), tv.getPaddingBottom());
				rootView.addView(tv);
				rootView.addView(cb);
			} else if (itemGravity == Alignment.START && isRtlLayout() && rootView.getChildAt(1) instanceof CompoundButton) {
				CompoundButton cb = (CompoundButton) rootView.getChildAt(1);
				rootView.removeView(cb);
				TextView tv = (TextView) rootView.getChildAt(0);
				rootView.removeView(tv);
				tv.setPadding(tv.getPaddingRight(), tv.getPaddingTop(), tv.getPaddingLeft(), tv.getPaddingBottom());
				// In RTL the button is placed first and the text second.
				rootView.addView(cb);
				rootView.addView(tv);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private boolean isRtlLayout() {
		// Before API 17 there is no layout direction, so rows are treated as left-to-right.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return dialog.getBuilder().getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
		}
		return false;
	}
}
