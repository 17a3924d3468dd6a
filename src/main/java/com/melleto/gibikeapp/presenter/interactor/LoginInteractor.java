/*
 * Declares the email-and-password login call, which takes the credentials, the result listener,
 * the API service and a Context on each call; TAG is the shared log tag.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.callback.OnLoginFinishedListener;

public interface LoginInteractor {
    String TAG = Logger.makeLogTag(LoginInteractor.class);


    void doLogin(CharSequence username, CharSequence password, OnLoginFinishedListener listener, GiBikeApiService apiService, Context context);
}
