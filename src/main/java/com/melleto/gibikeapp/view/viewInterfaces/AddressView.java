/*
 * Contract for an address selection screen: its two-option toolbar, a Context and its
 * SelectAddressPresenter.
 */
package com.melleto.gibikeapp.view.viewInterfaces;

import android.content.Context;

import com.melleto.gibikeapp.presenter.SelectAddressPresenter;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;

public interface AddressView {
    GiBikeTwoOptionToolbar getToolbar();
    Context getContext();
    SelectAddressPresenter getPresenter();
}
