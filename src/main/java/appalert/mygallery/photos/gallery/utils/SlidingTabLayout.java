/*
 * Shows one text tab per page of a ViewPager inside a horizontally scrolling row, and keeps a
 * SlidingTabStrip told which page is showing and how far the pager is between pages. setViewPager
 * clears the strip, hooks a page listener and builds the tabs from the adapter's count and page
 * titles. From then on the listener forwards each scroll and selection to the strip. A tap on a
 * tab sets the pager's current item, and that change reaches the strip through the same listener.
 */
package appalert.mygallery.photos.gallery.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.SlidingTabStrip;

/**
 * Row of tabs over a ViewPager, one per page with the adapter's page title, drawn on a
 * SlidingTabStrip whose indicator follows the pages. A tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour of each tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final SlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill the viewport so the strip is stretched to at least the row's width; without it,
        // evenly weighted tabs would have no spare width to share.
        setFillViewport(true);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * With true, the tabs share the row's width equally.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        // Only read while the tabs are built, so it must be set before setViewPager to take
        // effect.
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            // The pager must already have an adapter, since populateTabs reads its count and
            // titles at once.
            populateTabs();
        }
    }

    private void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // 16 dp in pixels, cut to an int; at density 2 that is 32 px of padding on every side.
            int padding = (int) (16 * density);
            tab.setPadding(padding, padding, padding, padding);
            if (distributeEvenly) {
                // Zero width with weight 1 gives each tab an equal share; for example, three tabs
                // in a 900 px row get 300 px each.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            } else {
                tabStrip.addView(tab);
            }
            // A fixed copy of i for the click listener, which has to capture a value that no
            // longer changes.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // Puts the indicator on the pager's current page with no offset, since no scroll event has
        // arrived yet.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Offset 0 lands the indicator exactly on the chosen page rather than part way between
            // two.
            tabStrip.onPageScrolled(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
