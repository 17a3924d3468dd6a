/*
 * Supplies the two activation pages to a ViewPager and keeps a reference to the scanner page the
 * pager actually shows, so the hosting screen can reach it through getQRFragment. getItem builds
 * fresh fragments. instantiateItem, which the pager calls for every page it displays, records the
 * page-0 fragment and overwrites any placeholder that getQRFragment made earlier.
 */
package com.melleto.gibikeapp.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.melleto.gibikeapp.view.fragment.ActivationSerialFragment;
import com.melleto.gibikeapp.view.fragment.ZXingQrScannerFragment;

/**
 * Pages of the activation screen: page 0 scans the QR code, page 1 takes the serial by hand.
 */
public class ActivationAdapter extends FragmentPagerAdapter {

    private static final int PAGE_QR = 0;
    private static final int PAGE_SERIAL = 1;
    private static final int PAGE_COUNT = 2;

    /**
     * Last scanner fragment seen by instantiateItem or made by getQRFragment; null until one of
     * them runs.
     */
    private ZXingQrScannerFragment qrFragment;

    public ActivationAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment, so only the pager should call it; any position other
        // than 0 yields the serial page.
        switch (position) {
            case PAGE_QR:
                return new ZXingQrScannerFragment();
            case PAGE_SERIAL:
            default:
                return new ActivationSerialFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a recreation the fragment manager hands back the restored page instead of calling
        // getItem, so the scanner page is kept from here rather than from getItem.
        Object item = super.instantiateItem(container, position);
        if (position == PAGE_QR) {
            qrFragment = (ZXingQrScannerFragment) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * The scanner page shown by the pager. Before the pager has built its pages this is a new,
     * not yet attached fragment, whose scanner view is still null.
     */
    public ZXingQrScannerFragment getQRFragment() {
        if (qrFragment == null) {
            qrFragment = (ZXingQrScannerFragment) getItem(PAGE_QR);
        }
        return qrFragment;
    }
}
