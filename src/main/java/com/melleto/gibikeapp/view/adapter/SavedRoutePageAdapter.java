/*
 * Supplies the two route lists of the saved routes screen to a ViewPager, building each page's
 * fragment when the pager first needs it and reporting a fixed count of two.
 */
package com.melleto.gibikeapp.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melleto.gibikeapp.view.fragment.MyRouteFragment;
import com.melleto.gibikeapp.view.fragment.SharedRouteFragment;

/**
 * Pages of the saved routes screen: page 0 lists the user's own routes, page 1 the shared ones.
 */
public class SavedRoutePageAdapter extends FragmentPagerAdapter {

    private static final int PAGE_MY_ROUTES = 0;
    private static final int PAGE_SHARED_ROUTES = 1;
    private static final int PAGE_COUNT = 2;

    public SavedRoutePageAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment on each call; positions other than 0 fall to the shared routes page, so
        // only 0 and 1 are meaningful.
        switch (position) {
            case PAGE_MY_ROUTES:
                return new MyRouteFragment();
            case PAGE_SHARED_ROUTES:
            default:
                return new SharedRouteFragment();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
