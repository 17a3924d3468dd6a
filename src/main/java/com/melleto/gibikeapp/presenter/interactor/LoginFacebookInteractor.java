/*
 * Signs a user in through Facebook and then through the app's own provider-login endpoint. The
 * facebookCallback, fed by the CallbackManager made in setContext, turns a successful Facebook
 * login into a Graph "me" request. That request's id and access token go to the OnProviderCallback
 * from setCallback, tagged with FACEBOOK_PROVIDER and this interactor. doLogin posts a
 * LoginProviderRequest and passes the server tokens to the inherited startRefreshTokenService,
 * while the onSuccess and onError hooks route the stored listener to a screen. setContext and
 * setCallback must run before login starts, since context and callback are read without null
 * checks.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.entities.businessModels.error.DetailError;
import com.melleto.gibikeapp.model.entities.transactionEntities.LoginResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.LoginProviderRequest;
import com.melleto.gibikeapp.presenter.callback.OnLoginFinishedListener;
import com.melleto.gibikeapp.presenter.callback.OnProviderCallback;
import com.melleto.gibikeapp.view.activity.ActivationActivity;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFacebookInteractor extends LoginInteractorService implements LoginProviderInteractor {
    public static final String FACEBOOK_PROVIDER = "facebook";
    private static final String TAG = Logger.makeLogTag(LoginFacebookInteractor.class);
    private Context context;
    /**
     * Recreated on every setContext call, so callers must fetch it through getCallbackManager
     * after the context is set; it is null before that.
     */
    private CallbackManager callbackManager;
    private OnProviderCallback callback;
    /**
     * Stored by doLogin so the onSuccess and onError hooks can reach the same listener; it stays
     * null until doLogin runs.
     */
    private OnLoginFinishedListener listener;

    /**
     * Final, so getFacebookCallback always hands out this same instance.
     */
    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            Logger.LOGD(TAG, loginResult.toString(), null);
            findFacebookId(loginResult);
        }

        @Override
        public void onCancel() {
            // A cancelled Facebook login is only logged; neither the provider callback nor the
            // login listener hears of it.
            Logger.LOGD(TAG, "facebook onCancel", null);
        }

        @Override
        public void onError(FacebookException exception) {
            Logger.LOGD(TAG, "facebook onFirmwareError", exception);
            // Facebook errors go to the provider callback rather than the login listener, which is
            // only set once doLogin runs.
            callback.onError(exception.getMessage());
        }
    };

    @Inject
    public LoginFacebookInteractor() {

    }

    public void setContext(Context context) {
        this.context = context;
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void doLogin(LoginProviderRequest request, GiBikeApiService apiService, final OnLoginFinishedListener listener) {
        this.listener = listener;
        apiService.providerLogin(request, new Callback<LoginResponse>() {
            @Override
            public void success(final LoginResponse loginProviderResponse, Response response) {
                // Success does not notify the listener directly; it is reached later through the
                // onSuccess or onError hooks.
                startRefreshTokenService(context, loginProviderResponse);
            }

            @Override
            public void failure(final RetrofitError error) {
                Logger.LOGE(TAG, error.getMessage(), error);
                // The error body is parsed as a DetailError, and when that yields null the
                // Retrofit message is used instead; unlike the Google and email logins, network
                // failures get no separate message here.
                DetailError serverError = (DetailError) error.getBodyAs(DetailError.class);
                listener.onError(serverError != null ? serverError.getMessage() : error.getMessage());
            }
        });
    }

    private void findFacebookId(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // getString throws JSONException when the response lacks "id"; that
                            // case is only printed, so onFinishToken is never called and login
                            // goes no further.
                            final String id = object.getString("id");
                            final String token = loginResult.getAccessToken().getToken();
                            callback.onFinishToken(id, token, FACEBOOK_PROVIDER, LoginFacebookInteractor.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


        Bundle parameters = new Bundle();
        // Limits the Graph response to these fields, of which only id is read in the callback.
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onProgress() {

    }

    @Override
    protected void onSuccess(Bundle bundle) {
        // A start-activity class stored in the result bundle overrides the default
        // ActivationActivity target.
        if (bundle.containsKey("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS")) {
            Class activityClass = (Class) bundle.getSerializable("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS");
            listener.navigateTo(activityClass, bundle);
        } else {
            listener.navigateTo(ActivationActivity.class, bundle);
        }
        // The bike sync runs after navigation, using the token from the same bundle.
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
            // Without a target class the listener receives an empty message string.
            listener.onError("");
        }
    }

    public void setCallback(OnProviderCallback callback) {
        this.callback = callback;
    }

    /**
     * Null until setContext has run.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public FacebookCallback<LoginResult> getFacebookCallback() {
        return facebookCallback;
    }
}
