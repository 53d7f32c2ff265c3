/*
 * Maps START, CENTER and END to layout gravity flags and to View text-alignment constants.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

/** Horizontal alignment, mapped to layout gravity and to view text alignment */
public enum Alignment {
	START,
	CENTER,
	END;

	/**
	 * START and END gravity exist from API 17; below that, START falls back to LEFT and END to
	 * RIGHT, which ignore layout direction.
	 */
	private static final boolean supportsRtlGravity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

	@SuppressLint("RtlHardcoded")
	public int getGravity() {
		int gravity;
		switch (this) {
			case START:
				gravity = supportsRtlGravity ? Gravity.START : Gravity.LEFT;
				break;
			case CENTER:
				gravity = Gravity.CENTER_HORIZONTAL;
				break;
			case END:
				gravity = supportsRtlGravity ? Gravity.END : Gravity.RIGHT;
				break;
			default:
				throw new IllegalStateException("Invalid gravity constant");
		}
		return gravity;
	}

	/**
	 * Any other value falls into START. The text-alignment constants need API 17, which callers
	 * must check.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public int getAlignmentIndex() {
		switch (this) {
			default:
			case START:
				return View.TEXT_ALIGNMENT_VIEW_START;
			case CENTER:
				return View.TEXT_ALIGNMENT_CENTER;
			case END:
				return View.TEXT_ALIGNMENT_VIEW_END;
		}
	}
}
