/*
 * Hosts a one-tab ViewPager of PhotoFragment pages under a SlidingTabLayout and passes selection
 * actions on to that fragment. onCreateView runs setupViewPager, which must happen before any
 * action method, since each one reads the pager's current item and adapter. The actions do
 * something only when page 0 is current, and they reach its fragment through the adapter's
 * instantiateItem, which returns the fragment the child fragment manager already holds when there
 * is one.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import appalert.mygallery.photos.gallery.R;
import appalert.mygallery.photos.gallery.utils.SlidingTabLayout;

public class PhotosTabFragment  extends Fragment{
    ViewPager viewPager;
    PhotosPagerAdapter pagerAdapter;
    SlidingTabLayout tabLayout;
    View rootView;
    /**
     * Passed together to the pager adapter, which returns a page only for position 0, so both stay
     * at one entry.
     */
    CharSequence[] titles = {"PHOTOS"};
    int tabCount = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_foto, container, false);
        setHasOptionsMenu(true);

        setupViewPager();
        return rootView;
    }


    public void setupViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new PhotosPagerAdapter(getChildFragmentManager(), titles, tabCount);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        // Assigning the Sliding Tab Layout View
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width
        // Setting Custom Color for the Scroll bar indicator of the Tab View
       tabLayout.setCustomTabColorizer(new TabIndicatorColorizer());

        // Setting the ViewPager For the SlidingTabsLayout
        tabLayout.setViewPager(viewPager);
    }

    public void refreshPhotos()
    {
        // Any current page other than 0 makes the call do nothing.
        int position=viewPager.getCurrentItem();
        if(position==0)
        {
            // The cast relies on position 0 holding the PhotoFragment that PhotosPagerAdapter
            // creates.
            PhotoFragment photoFragObj=(PhotoFragment) viewPager.getAdapter().instantiateItem(viewPager,0);
            photoFragObj.loadPhotos();
        }
    }

    public void toggleSelectAll()
    {
        int position=viewPager.getCurrentItem();
        if(position==0)
        {
            PhotoFragment photoFragObj=(PhotoFragment) viewPager.getAdapter().instantiateItem(viewPager,0);
            photoFragObj.toggleSelectAll();
        }
    }

    public void hideSelected()
    {
        int position=viewPager.getCurrentItem();
        if(position==0)
        {
            PhotoFragment photoFragObj=(PhotoFragment) viewPager.getAdapter().instantiateItem(viewPager,0);
            photoFragObj.hideSelected();
        }
    }

    public void shareSelected()
    {
        int position=viewPager.getCurrentItem();
        if(position==0)
        {
            PhotoFragment photoFragObj=(PhotoFragment) viewPager.getAdapter().instantiateItem(viewPager,0);
            photoFragObj.shareSelected();
        }
    }

    public void deleteSelected()
    {
        int position=viewPager.getCurrentItem();
        if(position==0)
        {
            PhotoFragment photoFragObj=(PhotoFragment) viewPager.getAdapter().instantiateItem(viewPager,0);
            photoFragObj.deleteSelected();
        }
    }

    public void moveSelected()
    {
        int position=viewPager.getCurrentItem();
        if(position==0)
        {
            PhotoFragment photoFragObj=(PhotoFragment) viewPager.getAdapter().instantiateItem(viewPager,0);
            photoFragObj.moveSelected();
        }
    }

    class TabIndicatorColorizer implements SlidingTabLayout.TabColorizer{

        @Override
        public int getIndicatorColor(int position) {
            // Every tab gets the same indicator color from resources, whatever its position.
            return getResources().getColor(R.color.tabsScrollColor);
        }
    }
}
