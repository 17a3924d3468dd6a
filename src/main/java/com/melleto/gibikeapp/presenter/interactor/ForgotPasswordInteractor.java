/*
 * Contract for sending a forgot-password request, with the result delivered to an
 * OnEmailSentListener.
 */
package com.melleto.gibikeapp.presenter.interactor;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.ForgotRequest;
import com.melleto.gibikeapp.presenter.callback.OnEmailSentListener;

public interface ForgotPasswordInteractor {

    /**
     * The caller supplies the API service; the outcome arrives only through the listener.
     */
    void sendEmail(ForgotRequest forgotRequest,
                   GiBikeApiService giBikeApiService,
                   OnEmailSentListener listener);
}
