/*
 * Signs a user in with a Google account through a GoogleApiClient using the Plus API, then through
 * the app's own provider-login endpoint. setContext builds the client, and connect or
 * googleConnect starts it. onConnected reads the person id and account email and runs a TokenTask,
 * which fetches an OAuth token off the main thread and hands id and token to the
 * OnProviderCallback with GOOGLE_ANDROID_PROVIDER. doLogin then posts the LoginProviderRequest and
 * passes the server tokens to the inherited task-service start, after which the onSuccess and
 * onError hooks route the listener. setContext must come first, because the client and context it
 * sets are used unchecked.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.entities.businessModels.error.DetailError;
import com.melleto.gibikeapp.model.entities.transactionEntities.LoginResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.LoginProviderRequest;
import com.melleto.gibikeapp.presenter.callback.OnLoginFinishedListener;
import com.melleto.gibikeapp.presenter.callback.OnProgressListener;
import com.melleto.gibikeapp.presenter.callback.OnProviderCallback;
import com.melleto.gibikeapp.view.activity.ActivationActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginGoogleInteractor extends LoginInteractorService implements LoginProviderInteractor {
    public static final String GOOGLE_ANDROID_PROVIDER = "google_android";
    /**
     * Request codes for the two screens this class can launch: one for a connection resolution and
     * one for the token consent screen, so an activity's result handler can tell them apart.
     */
    public static final int REQUEST_RESOLVE_ERROR = 55663;
    public static final int REQUEST_SIGN_IN_REQUIRED = 55664;
    private static final String TAG = Logger.makeLogTag(LoginGoogleInteractor.class);
    /**
     * OAuth2 scope string passed to GoogleAuthUtil.getToken, covering profile and email.
     */
    private static final String SCOPE = "oauth2:profile email";
    private Context context;
    private OnProgressListener onProgressListener;
    private OnProviderCallback callback;
    private OnLoginFinishedListener listener;
    private GoogleApiClient googleApiClient;
    /**
     * id and email are kept from the last onConnected so retryGoogleTokenTask can ask for a token
     * again without reconnecting.
     */
    private String id;
    private String email;

    private final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Both the current person and the account name must be present; if either is null
            // nothing further happens and the token flow stops without notice.
            if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null
                    && Plus.AccountApi.getAccountName(googleApiClient) != null) {
                id = Plus.PeopleApi.getCurrentPerson(googleApiClient).getId();
                email = Plus.AccountApi.getAccountName(googleApiClient);
                // The email is the task's argument, while the id is carried in the task to be
                // reported alongside the token.
                new TokenTask(context, callback, id).execute(email);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    };
    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            if (connectionResult.hasResolution()) {
                try {
                    // The cast requires the context given to setContext to be an Activity; any
                    // other Context throws ClassCastException here. Progress is hidden once the
                    // resolution screen is launched. Failures without a resolution are dropped,
                    // and the progress state is left as it was.
                    connectionResult.startResolutionForResult((Activity) context, REQUEST_RESOLVE_ERROR);
                    if (onProgressListener != null) {
                        onProgressListener.onHideProgress();
                    }
                } catch (IntentSender.SendIntentException e) {
                    Logger.LOGE(TAG, e.getMessage(), e);
                    // If the resolution intent cannot be sent, the client just tries to connect
                    // again.
                    googleApiClient.connect();
                }
            }
        }
    };

    @Inject
    public LoginGoogleInteractor() {
    }

    @Override
    public void doLogin(LoginProviderRequest request, GiBikeApiService apiService, final OnLoginFinishedListener listener) {
        this.listener = listener;
        apiService.providerLogin(request, new Callback<LoginResponse>() {
            @Override
            public void success(final LoginResponse loginProviderResponse, Response response) {
                startRefreshTokenService(context, loginProviderResponse);
            }

            @Override
            public void failure(final RetrofitError error) {

                // Network failures show the no-connection string and leave the Google client
                // connected. Other failures show the server or Retrofit message and disconnect the
                // client, so a further attempt needs a new connect.
                if (error.getKind() == RetrofitError.Kind.NETWORK) {
                    String message = context.getString(R.string.dialog_no_internet_connection_message);
                    listener.onError(message);
                } else {
                    Logger.LOGE(TAG, error.getMessage(), error);
                    DetailError serverError = (DetailError) error.getBodyAs(DetailError.class);
                    listener.onError(serverError != null ? serverError.getMessage() : error.getMessage());
                    googleApiClient.disconnect();
                }
            }
        });
    }

    /**
     * Reports false while no client exists, that is, before setContext.
     */
    public boolean isConnecting() {
        return googleApiClient != null ? googleApiClient.isConnecting() : false;
    }

    public boolean isConnected() {
        return googleApiClient != null ? googleApiClient.isConnected() : false;
    }

    public void reconnect() {
        if (googleApiClient != null) googleApiClient.reconnect();
    }

    public void setContext(Context context) {
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    /**
     * Stores the callback and progress listener before connecting so onConnected and the failure
     * listener see them. Unlike googleConnect, it shows no progress and skips a missing client.
     */
    public void connect(OnProviderCallback callback, OnProgressListener onProgressListener) {
        this.callback = callback;
        this.onProgressListener = onProgressListener;
        if (googleApiClient != null) googleApiClient.connect();
    }

    /**
     * Reuses the id and email from the last successful onConnected; before any connection both are
     * still null.
     */
    public void retryGoogleTokenTask() {
        new TokenTask(context, callback, id).execute(email);
    }

    /**
     * The client is used without a null check, so calling this before setContext throws
     * NullPointerException; progress is shown once the connection has been started.
     */
    public void googleConnect() {
        googleApiClient.connect();
        if (onProgressListener != null) {
            onProgressListener.onShowProgress();
        }
    }

    @Override
    protected void onProgress() {

    }

    @Override
    protected void onSuccess(Bundle bundle) {
        if (bundle.containsKey("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS")) {
            Class activityClass = (Class) bundle.getSerializable("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS");
            // The target class from the result bundle wins over ActivationActivity; the bike sync
            // then runs with the same bundle.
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

    /**
     * Fetches the OAuth token in the background and holds the context only weakly, so a pending
     * task does not keep it reachable.
     */
    private class TokenTask extends AsyncTask<String, Void, String> {

        private final OnProviderCallback callback;
        private final WeakReference<Context> weakContext;
        private final String id;

        private TokenTask(Context context, OnProviderCallback callback, String id) {
            weakContext = new WeakReference<>(context);
            this.callback = callback;
            this.id = id;
        }

        @Override
        protected String doInBackground(String... emails) {
            final String email = emails[0];
            // Starts empty, so each caught failure returns an empty token, which onPostExecute
            // treats as no token.
            String token = "";
            try {
                // On UserRecoverableAuthException the consent screen is launched with
                // REQUEST_SIGN_IN_REQUIRED and the empty token is still returned, so the token has
                // to be requested again afterwards, as retryGoogleTokenTask does.
                token = GoogleAuthUtil.getToken(weakContext.get(), email, SCOPE);
            } catch (IOException e) {
                Logger.LOGE(TAG, e.getMessage(), e);
            } catch (UserRecoverableAuthException userRecoverableException) {
                ((Activity) weakContext.get()).startActivityForResult(userRecoverableException.getIntent(), REQUEST_SIGN_IN_REQUIRED);
            } catch (GoogleAuthException authEx) {
                Logger.LOGE(TAG, authEx.getMessage(), authEx);
            }
            return token;
        }

        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            // Only a non-empty token reaches the callback; on failure the progress is hidden.
            if (token != null && !TextUtils.isEmpty(token)) {
                callback.onFinishToken(id, token, GOOGLE_ANDROID_PROVIDER, LoginGoogleInteractor.this);
            } else if (onProgressListener != null) {
                onProgressListener.onHideProgress();
            }
        }
    }
}
