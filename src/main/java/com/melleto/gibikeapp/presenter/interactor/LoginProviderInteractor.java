/*
 * Declares the login call shared by the Facebook and Google interactors: post a provider request
 * through the API service and report to the listener.
 */
package com.melleto.gibikeapp.presenter.interactor;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.LoginProviderRequest;
import com.melleto.gibikeapp.presenter.callback.OnLoginFinishedListener;

public interface LoginProviderInteractor {
    void doLogin(LoginProviderRequest request, GiBikeApiService apiService, OnLoginFinishedListener listener);
}
