/*
 * Sends a forgot-password request asynchronously. Success calls onEmailSuccess without reading the
 * response body. On failure it reports the server's DetailError message, or Retrofit's own message
 * when that cannot be read.
 */
package com.melleto.gibikeapp.presenter.interactor;

import com.melleto.gibikeapp.model.entities.businessModels.error.DetailError;
import com.melleto.gibikeapp.model.entities.transactionEntities.ForgotResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.ForgotRequest;
import com.melleto.gibikeapp.presenter.callback.OnEmailSentListener;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgotPasswordInteractorImp implements ForgotPasswordInteractor {

    /**
     * Has no dependencies, which lets Dagger use a stateless enum factory for it.
     */
    @Inject
    public ForgotPasswordInteractorImp() {
    }

    @Override
    public void sendEmail(ForgotRequest forgotRequest,
                          GiBikeApiService giBikeApiService,
                          final OnEmailSentListener listener) {
        giBikeApiService.forgotPassword(forgotRequest, new Callback<ForgotResponse>() {
            @Override
            public void success(ForgotResponse forgotResponse, Response response) {
                listener.onEmailSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                // Fallback message, kept when the error body is missing or unreadable.
                String message = error.getMessage();
                try {
                    // A parse exception, or a null body that makes getMessage() throw, lands in
                    // the catch below and leaves the fallback in place.
                    DetailError tmp = (DetailError) error.getBodyAs(DetailError.class);
                    message = tmp.getMessage();
                } catch (Exception e){
                    // keep the generic error message
                }
                listener.onError(message);
            }
        });
    }
}
