/*
 * Creates a user through the joinNow endpoint and reports the result to the listener, calling it
 * exactly once per outcome. On success it returns the email and password of the first user in the
 * request. On failure, a network error gives a localized no-connection message. Otherwise the
 * JoinErrorResponse body supplies the top-level message, or one line per failing field. Retrofit's
 * own message is used when the body cannot be read.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.entities.transactionEntities.JoinErrorResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.JoinResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.JoinRequest;
import com.melleto.gibikeapp.presenter.callback.OnCreateUserFinishedListener;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JoinNowInteractorImp implements JoinNowInteractor {

    /**
     * Used only to resolve the no-connection string resource.
     */
    private final Context context;

    @Inject
    public JoinNowInteractorImp(Context context) {
        this.context = context;
    }


    @Override
    public void createUser(final JoinRequest joinRequest, GiBikeApiService giBikeApiService, final OnCreateUserFinishedListener listener) {
        giBikeApiService.joinNow(joinRequest, new Callback<JoinResponse>() {
            @Override
            public void success(JoinResponse joinResponse, Response response) {
                Logger.LOGD(TAG, "create user success", null);
                // Reads index 0 of getUsers(), so the request must hold at least one user; the
                // response body is not examined.
                listener.onSuccess(joinRequest.getUsers()[0].getEmail(), joinRequest.getUsers()[0].getPassword());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                String errorMessage;
                // A network failure has no HTTP response, so there is no body to parse.
                if (retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                    errorMessage = context.getString(R.string.dialog_no_internet_connection_message);
                    listener.onError(errorMessage);
                    return;
                } else {
                    JoinErrorResponse tmp;
                    try {
                        // A malformed body throws here and is treated the same as a missing one.
                        tmp = (JoinErrorResponse) retrofitError.getBodyAs(JoinErrorResponse.class);
                    } catch (RuntimeException e) {
                        tmp = null;
                    }
                    if (tmp != null) {
                        // A missing or empty errors array means only the top-level message is
                        // available.
                        if (tmp.getErrors() == null || tmp.getErrors().length <= 0) {
                            errorMessage = tmp.getMessage();
                            listener.onError(errorMessage);
                            return;
                        } else {
                            // Reads only the first errors entry and the first message of each
                            // field, in the order password, first name, last name, nickname,
                            // email. Every field but email adds a newline, so a lone password
                            // error "too short" yields "too short\n".
                            StringBuilder builder = new StringBuilder();
                            if (tmp.getErrors()[0].getPassword() != null) {
                                builder.append(tmp.getErrors()[0].getPassword()[0].getMessage());
                                builder.append('\n');
                            }
                            if (tmp.getErrors()[0].getFirstName() != null) {
                                builder.append(tmp.getErrors()[0].getFirstName()[0].getMessage());
                                builder.append('\n');
                            }

                            if (tmp.getErrors()[0].getLastName() != null) {
                                builder.append(tmp.getErrors()[0].getLastName()[0].getMessage());
                                builder.append('\n');
                            }

                            if (tmp.getErrors()[0].getNickname() != null) {
                                builder.append(tmp.getErrors()[0].getNickname()[0].getMessage());
                                builder.append('\n');
                            }

                            if (tmp.getErrors()[0].getEmail() != null) {
                                builder.append(tmp.getErrors()[0].getEmail()[0].getMessage());
                            }
                            // If none of the five fields is set, the listener receives an empty
                            // string.
                            listener.onError(builder.toString());
                            return;
                        }
                    } else {
                        // With no readable body, Retrofit's own error message is passed on.
                        errorMessage = retrofitError.getMessage();
                        listener.onError(errorMessage);
                        return;
                    }
                }
            }
        });

    }
}
