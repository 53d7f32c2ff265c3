/*
 * GridView that, after each layout pass, brings a pending item position into view. It does this
 * either with a smooth scroll that places the item a third of the way down, or without scrolling.
 * pendingPosition is cleared before use, so each request is handled once.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

public class PositionGridView extends GridView {
    /**
     * -1 means nothing is pending.
     */
    private int pendingPosition = -1;
    private boolean smoothScrollEnabled;

    public PositionGridView(Context context) {
        super(context);
    }

    public PositionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PositionGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // after layout, scrolls to a pending position if it is outside the visible range
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override protected void layoutChildren() {
        super.layoutChildren();
        if (pendingPosition != -1) {
            int position = pendingPosition;
            pendingPosition = -1;
            // Adding 1 treats the top visible cell as out of view, so a target there still
            // scrolls.
            int firstVisibleIndex = getFirstVisiblePosition() + 1;
            int lastVisibleIndex = getLastVisiblePosition();
            if (position < firstVisibleIndex || position > lastVisibleIndex) {
                int offset = (int) (getHeight() * 0.33f);
                if (smoothScrollEnabled) {
                    // When the target is far away, the grid first jumps to within twice the
                    // visible span of it, so the smooth scroll stays short. Example: visible cells
                    // 20 to 30 give firstVisibleIndex 21 and similar 18. Target 2 gives 20, which
                    // is below 21, so the grid jumps to 20 and smooth-scrolls the last 18
                    // positions.
                    int similar = (lastVisibleIndex - firstVisibleIndex) * 2;
                    if (position < firstVisibleIndex) {
                        int previousKnownPosition = position + similar;
                        // Clamped to the last item, so setSelection gets a valid index.
                        if (previousKnownPosition >= getCount()) {
                            previousKnownPosition = getCount() - 1;
                        }
                        if (previousKnownPosition < firstVisibleIndex) {
                            setSelection(previousKnownPosition);
                            super.layoutChildren();
                        }
                    } else {
                        int nextKnownPosition = position - similar;
                        if (nextKnownPosition < 0) {
                            nextKnownPosition = 0;
                        }
                        if (nextKnownPosition > lastVisibleIndex) {
                            setSelection(nextKnownPosition);
                            super.layoutChildren();
                        }

                    }

                    // smoothScrollToPositionFromTop needs Honeycomb, so older versions scroll
                    // without the offset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        smoothScrollToPositionFromTop(position, offset);
                    } else {
                        smoothScrollToPosition(position);
                    }
                } else {
                    super.layoutChildren();
                }
            }
        }
    }
}
