/*
 * Decides how the splash screen continues and starts the token refresh. initOffline looks up the
 * last stored user id and, if one exists, navigates straight to MainActivity with that user's
 * content URI. Otherwise it falls back to initWithActiveInternetConnection. That method registers
 * this presenter with the SplashInteractor, packs the refresh token, a SplashTask and the
 * interactor's result receiver into an intent for TaskExecutorService, and starts the service
 * after a short delay. The lifecycle hooks keep legalState current, which cancels the delayed
 * start if the screen was paused or destroyed in the meantime.
 */
package com.melleto.gibikeapp.presenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.application.service.TaskExecutorService;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.tasks.SplashTask;
import com.melleto.gibikeapp.model.tasks.Task;
import com.melleto.gibikeapp.presenter.callback.OnSplashCallback;
import com.melleto.gibikeapp.presenter.interactor.SplashInteractor;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.viewInterfaces.SplashView;

import javax.inject.Inject;

@ActivityScope
public class SplashPresenter implements Presenter, OnSplashCallback {

    /**
     * Delay in milliseconds between initWithActiveInternetConnection and starting the service.
     */
    public static final int DELAY_MILLIS = 500;
    private static final String TAG = Logger.makeLogTag(SplashPresenter.class);

    private final SplashView view;
    private final SplashInteractor interactor;
    private final SharedPreferences preferences;
    private final UserRepository userRepository;
    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread whichever thread
     * posted it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True after onCreate or onResume, false after onPause or onDestroy. It is read when the
     * delayed runnable fires, not when it is posted.
     */
    private boolean legalState = true;

    @Inject
    public SplashPresenter(SplashView view,
                           final SplashInteractor interactor,
                           final SharedPreferences preferences,
                           UserRepository userRepository) {
        this.view = view;
        this.interactor = interactor;
        this.preferences = preferences;
        this.userRepository = userRepository;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        legalState = true;
    }

    @Override
    public void onResume() {
        legalState = true;
    }

    @Override
    public void onPause() {
        legalState = false;
    }

    @Override
    public void onDestroy() {
        legalState = false;
    }

    public void initWithActiveInternetConnection() {
        Logger.LOGD(TAG, "initWithActiveInternetConnection", null);
        // Registered before the intent is built, so the result receiver passed to the service
        // already reports to this presenter.
        interactor.registerCallback(this);
        // Empty string when no refresh token is stored; it is passed to the service as is.
        final String refreshToken = preferences.getString("com.santext.gibike.REFRESH_TOKEN", "");
        final Task task = new SplashTask();
        final Intent intent = new Intent(view.getContext(), TaskExecutorService.class);
        intent.putExtra("com.melleto.gibikeapp.EXTRA_REFRESH_TOKEN", refreshToken);
        intent.putExtra("com.melleto.gibike.RESULT_RECEIVER", interactor.getResultReceiver());
        intent.putExtra("com.melleto.gibike.COMMAND", task);
        intent.putExtra("com.melleto.gibike.REQUEST_ID", 99);
        mHandler.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     // If the screen was paused within the delay, the service is
                                     // never started and nothing reposts it. A later onResume does
                                     // not restart the refresh on its own.
                                     if (legalState) {
                                         Logger.LOGD(TAG, "postDelayed", null);
                                         view.getContext().startService(intent);
                                     }
                                 }
                             }
                , DELAY_MILLIS);
    }

    @Override
    public void navigateTo(Class activity, Bundle extras) {
        view.navigateTo(activity, extras);
    }

    /**
     * Opens the main screen for the last stored user without a network call;
     * falls back to the online start when no user is stored.
     */
    public void initOffline() {
        // Uses preferences obtained from PreferenceUtil for the view's context, not the injected
        // preferences field.
        final SharedPreferences sharedPreferences = PreferenceUtil.getSharedPreferences(view.getContext());
        final String userId = Utils.getLatestUserId(sharedPreferences);

        // A null or empty id counts as no stored user and leads to the online path.
        if (userId != null && !userId.isEmpty()) {
            Bundle extras = new Bundle();
            Uri userUri = UserPersistenceContract.UserEntry.buildUriWithUserId(userId);

            extras.putParcelable("com.melleto.gibike.EXTRA_USER_URI", userUri);
            navigateTo(MainActivity.class, extras);
        } else {
            initWithActiveInternetConnection();
        }
    }
}
