package unnamed;

import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.widget.CompoundButton;

/**
 * Tints a choice row's radio button or check box in the dialog's widget colour.
 */
class TintHelper {

	static void setTint(CompoundButton button, int color) {
		// One colour for every state of the button, through the compat call so older versions get
		// it too.
		CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color));
	}
}
