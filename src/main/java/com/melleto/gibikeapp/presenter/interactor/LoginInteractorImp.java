/*
 * Logs in with email and password against the app's API. doLogin checks that both fields are
 * non-empty and that the email is valid, then posts a LoginRequest. A successful response goes to
 * the inherited startRefreshTokenService, and failures are turned into a message for the listener.
 * The onSuccess and onError hooks later use the stored listener and context to pick the next
 * screen and start the bike sync. Because the class is a @Singleton, each doLogin call replaces
 * the listener and context kept from the previous call.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.entities.transactionEntities.LoginResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.LoginRequest;
import com.melleto.gibikeapp.presenter.callback.OnLoginFinishedListener;
import com.melleto.gibikeapp.view.activity.ActivationActivity;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Singleton
public class LoginInteractorImp extends LoginInteractorService implements LoginInteractor {
    private OnLoginFinishedListener listener;
    private Context context;

    @Inject
    public LoginInteractorImp() {
    }

    @Override
    public void doLogin(CharSequence username, CharSequence password, final OnLoginFinishedListener listener, GiBikeApiService apiService, final Context context) {
        this.listener = listener;
        this.context = context;
        // The empty checks come first, so a blank field gets the empty-field message rather than
        // the invalid-email one; for example, username "" with password "x" gets "Email or
        // password is empty".
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            if (!Utils.isValidEmail(username.toString())) {
                listener.onError("Please enter a valid email address");
            } else {
                // Only here are the CharSequence inputs turned into strings for the request.
                LoginRequest request = new LoginRequest(username.toString(), password.toString());
                apiService.login(request, new Callback<LoginResponse>() {
                    @Override
                    public void success(final LoginResponse loginResponse, Response response) {
                        Logger.LOGD(LoginInteractor.TAG, String.format("Success %s", loginResponse), null);
                        // The listener is not told of success here; it is reached through the
                        // onSuccess and onError hooks.
                        startRefreshTokenService(context, loginResponse);
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                        // A NETWORK kind means communication with the server failed, so a fixed
                        // no-connection string from resources is shown instead of any body.
                        if (error.getKind() == RetrofitError.Kind.NETWORK) {
                            String message = context.getString(R.string.dialog_no_internet_connection_message);
                            listener.onError(message);
                        } else {
                            Logger.LOGE(LoginInteractor.TAG, error.getMessage(), new UnknownError("failure"));
                            // The error body is read as a map and its "message" entry is shown.
                            // Without a readable body, the listener gets a fixed message.
                            Map map = null;
                            try {
                                map = (Map) error.getBodyAs(Map.class);
                            } catch (RuntimeException e) {
                                Logger.LOGE(LoginInteractor.TAG, "Unreadable error body", e);
                            }
                            if (map != null) {
                                // A body without a "message" key yields null here, and that null
                                // is passed to the listener as is.
                                String message = (String) map.get("message");
                                listener.onError(message);
                            } else {
                                listener.onError("Login failed, please try again");
                            }

                        }
                    }
                });
            }
        } else {
            listener.onError("Email or password is empty");
        }
    }

    @Override
    protected void onProgress() {

    }

    @Override
    protected void onSuccess(Bundle bundle) {
        // The navigation target comes from the result bundle when present, else
        // ActivationActivity; the bike sync then runs with the same bundle.
        if (bundle.containsKey("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS")) {
            Class activityClass = (Class) bundle.getSerializable("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS");
            listener.navigateTo(activityClass, bundle);
        } else {
            listener.navigateTo(ActivationActivity.class, bundle);
        }
        syncGiBikes(context, bundle);
    }

    @Override
    protected void onCancelled(Bundle bundle) {
    }

    @Override
    protected void onError(Bundle bundle) {
        if (bundle.containsKey("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS")) {
            Class activityClass = (Class) bundle.getSerializable("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS");
            listener.navigateTo(activityClass, bundle);
        } else {
            // With no target class the listener receives an empty message.
            listener.onError("");
        }
    }
}
