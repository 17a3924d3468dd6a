/*
 * Contract for a profile editing screen: an Otto bus, error and progress display, a Context, its
 * toolbar and presenter, and finishing with a result Bundle.
 */
package com.melleto.gibikeapp.view.viewInterfaces;

import android.content.Context;
import android.os.Bundle;

import com.melleto.gibikeapp.presenter.EditProfilePresenter;
import com.melleto.gibikeapp.view.widget.GiBikeEditProfileToolbar;
import com.squareup.otto.Bus;

public interface EditProfileView {
    Bus getBus();
    void showError(String message);
    void showProgress();
    void hideProgress();
    Context getContext();
    void finishActivity(Bundle data);
    GiBikeEditProfileToolbar getToolBar();
    EditProfilePresenter getEditProfilePresenter();
}
