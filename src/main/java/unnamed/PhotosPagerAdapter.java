/*
 * Supplies tab pages to a fragment pager, with titles and count fixed by the constructor. Only
 * position 0 yields a page, a new PhotoFragment; any other position returns null, and getPageTitle
 * indexes titles directly, so the count must not exceed 1 or the titles length.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PhotosPagerAdapter extends FragmentPagerAdapter {
    CharSequence titles[];
    int pageCount;

    public PhotosPagerAdapter(FragmentManager fm, CharSequence[] tabTitles, int tabCount) {
        super(fm);
        this.titles = tabTitles;
        this.pageCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new PhotoFragment();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
