/*
 * Drives serial-number registration and firmware download for a SerialView, using the stored
 * access token. registerSerial keeps the serial, shows progress and hands the request to
 * SerialInteractor, passing this presenter as the OnSerialActivated callback. The interactor then
 * reports back through onSerialRegistrationOk or onError, which hide the progress and update the
 * view. setView must be called before the other methods, since the view is not injected and every
 * path uses it.
 */
package com.melleto.gibikeapp.presenter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.presenter.callback.OnSerialActivated;
import com.melleto.gibikeapp.presenter.interactor.SerialInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.SerialView;

import javax.inject.Inject;

@ActivityScope
public class SerialPresenter implements Presenter,OnSerialActivated {


    private final SharedPreferences preferences;
    private final SerialInteractor interactor;
    private SerialView view;
    /**
     * Serial from the latest registerSerial call, read back in onSerialRegistrationOk. A second
     * call made before the first answer arrives overwrites it.
     */
    private String serial;

    @Inject
    public SerialPresenter(final SharedPreferences preferences,
                           final SerialInteractor interactor) {
        this.preferences = preferences;
        this.interactor = interactor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    public void setView(final SerialView serialView) {
        view = serialView;

    }
    /**
     * Returns true when the request was not sent because no token is stored; the error is then
     * shown at once. Returns false when registration was started, and the outcome is reported
     * later through the callbacks.
     */
    public boolean registerSerial(final String s){
        boolean noOk = false;
        serial = s;
        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        if (!TextUtils.isEmpty(latestToken)) {
            view.showProgress();
            interactor.register(s, latestToken, this);
        } else {
            onError(view.getContext().getString(R.string.authorization_error));
            noOk = true;
        }
        return noOk;
    }

    /**
     * Unlike registerSerial, this shows no progress indicator before calling the interactor and
     * returns nothing. A missing token goes to onError, which still calls hideProgress.
     */
    public void  downloadFirmware(final String versionNumber,final boolean updateSoftDevice, final String uuidString, final String typeString){

        String latestToken = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        if (!TextUtils.isEmpty(latestToken)) {
            interactor.getFirmware(latestToken,versionNumber,updateSoftDevice,uuidString,typeString);
        }else {
            onError(view.getContext().getString(R.string.authorization_error));
        }
    }
    @Override
    public void onSerialRegistrationOk(){
        view.hideProgress();
        view.setValidatedSerial(serial);
        view.navigateToDashboard();
    }
    @Override
    public void onError(final String message){
        view.hideProgress();
        view.showError(message);
    }
}
