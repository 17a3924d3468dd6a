/*
 * Page indicator contract: it receives ViewPager page-change events, is bound to a pager with an
 * optional start position, and forwards events to another listener.
 */
package com.melleto.gibikeapp.view.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    void notifyDataSetChanged();
}
