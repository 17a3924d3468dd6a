/*
 * Contract for creating a user account, with the result reported to an
 * OnCreateUserFinishedListener.
 */
package com.melleto.gibikeapp.presenter.interactor;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.JoinRequest;
import com.melleto.gibikeapp.presenter.callback.OnCreateUserFinishedListener;

public interface JoinNowInteractor {

    /**
     * Interface constant, so implementers such as JoinNowInteractorImp can log under it without
     * declaring their own tag.
     */
    String TAG = Logger.makeLogTag(JoinNowInteractor.class);

    void createUser(JoinRequest joinRequest, GiBikeApiService giBikeApiService, OnCreateUserFinishedListener listener);

}
