/*
 * Supplies the two fragments of the profile screen to a ViewPager. The pager asks getItem only for
 * a page it has no fragment for, and getCount fixes the positions to 0 and 1.
 */
package com.melleto.gibikeapp.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melleto.gibikeapp.view.fragment.AboutMeFragment;
import com.melleto.gibikeapp.view.fragment.MyGibikesFragment;

/**
 * Pages of the profile screen: page 0 is the user's profile, page 1 the user's bikes.
 */
public class ProfilePageAdapter extends FragmentPagerAdapter {

    private static final int PAGE_ABOUT_ME = 0;
    private static final int PAGE_MY_GIBIKES = 1;
    private static final int PAGE_COUNT = 2;

    public ProfilePageAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a new fragment on each call; any position except 0 gives the bikes page.
        switch (position) {
            case PAGE_ABOUT_ME:
                return new AboutMeFragment();
            case PAGE_MY_GIBIKES:
            default:
                return new MyGibikesFragment();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
