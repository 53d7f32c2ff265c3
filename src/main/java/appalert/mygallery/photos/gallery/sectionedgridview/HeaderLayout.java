/*
 * Frame layout whose measured width can be forced to a set pixel value, for headers in the
 * sectioned grid. A headerWidth of 1 means no override, so the parent's width spec is used
 * unchanged.
 */
package appalert.mygallery.photos.gallery.sectionedgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HeaderLayout extends FrameLayout {

    private int headerWidth = 1;

    public HeaderLayout(Context context) {
        super(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeaderWidth(int w) {
        headerWidth = w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (headerWidth == 1)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {
            // Only the size is replaced and the parent's mode is kept: setHeaderWidth(720) under
            // an EXACTLY spec measures exactly 720 pixels.
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int newWidthSpec = MeasureSpec.makeMeasureSpec(headerWidth, widthMode);
            super.onMeasure(newWidthSpec, heightMeasureSpec);
        }
    }

}
