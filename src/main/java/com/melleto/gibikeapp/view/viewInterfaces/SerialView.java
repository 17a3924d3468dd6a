/*
 * Contract for a serial entry screen: progress and error display, its SerialPresenter, storing a
 * validated serial and opening the dashboard.
 */
package com.melleto.gibikeapp.view.viewInterfaces;

import android.content.Context;

import com.melleto.gibikeapp.presenter.SerialPresenter;

public interface SerialView {

    void showProgress();

    void hideProgress();

    void showError(String message);

    SerialPresenter getPresenter();

    void setValidatedSerial(String serial);

    void navigateToDashboard();

    Context getContext();

}
