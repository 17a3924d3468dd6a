/*
 * Contract for a sharing screen: progress display, Context, two-option toolbar, showing the share
 * fragment, its SharePresenter and an Otto bus.
 */
package com.melleto.gibikeapp.view.viewInterfaces;

import android.content.Context;

import com.melleto.gibikeapp.presenter.SharePresenter;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.squareup.otto.Bus;

public interface ShareView {
    void showProgress();

    void hideProgress();

    Context getContext();

    GiBikeTwoOptionToolbar getToolbar();

    void showShareFragment();

    SharePresenter getPresenter();

    Bus getBus();
}
