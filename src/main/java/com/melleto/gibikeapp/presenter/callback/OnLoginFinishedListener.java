package com.melleto.gibikeapp.presenter.callback;

import android.os.Bundle;

/**
 * Interface used to notify returned method of login operation
 */
public interface OnLoginFinishedListener {

    /**
     * {@link #navigateTo(Class, Bundle)} navigate to targetActivity
     */
    void navigateTo(Class targetActivity, Bundle data);

    /**
     * {@link #onError(String)}  it obtain an error message
     *
     * @param errorMessage the string with the error description
     */
    void onError(String errorMessage);

    /**
     * {@link #onSuccess()} it's triggered when sign in method executes fine
     *
     */
    void onSuccess();
}
