package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog's list of choices, as ChoiceAdapter shows it: plain, single choice or multi choice
 * rows, built from the builder's items.
 */
class ChoiceDialog {

	enum ListType {
		REGULAR, SINGLE, MULTI
	}

	final Builder builder;
	final ListType listType;
	/**
	 * Indices of the checked rows, used by the multi choice list.
	 */
	final List<Integer> selectedIndices = new ArrayList<Integer>();

	ChoiceDialog(Builder builder, ListType listType) {
		this.builder = builder;
		this.listType = listType;
	}

	Context getContext() {
		return builder.context;
	}

	Builder getBuilder() {
		return builder;
	}

	void setTypeface(TextView view, Typeface typeface) {
		// With no font set the view keeps its current typeface.
		if (typeface != null) {
			view.setTypeface(typeface);
		}
	}

	static class Builder {
		final Context context;
		CharSequence[] items;
		int[] itemIds;
		/**
		 * -1 means no row is selected.
		 */
		int selectedIndex = -1;
		int widgetColor;
		int itemColor;
		Typeface regularFont;

		Builder(Context context) {
			this.context = context;
		}

		Context getContext() {
			return context;
		}
	}
}
