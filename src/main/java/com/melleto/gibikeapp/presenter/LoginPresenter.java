/*
 * Drives the sign-in screen: email/password login, Google and Facebook login, and password-reset
 * emails. Most actions show progress on the view, then pass the request, the shared API service
 * and this presenter as listener to one interactor. Results come back through onSuccess, onError,
 * hideProgress, onFinishToken and onEmailSuccess, which hide progress and update the view. Google
 * and Facebook tokens arrive in onFinishToken and become a second, provider login request. The
 * constructor gives both social interactors the view's context and registers the Facebook
 * callback.
 */
package com.melleto.gibikeapp.presenter;

import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.ForgotRequest;
import com.melleto.gibikeapp.model.network.request.LoginProviderRequest;
import com.melleto.gibikeapp.presenter.callback.OnEmailSentListener;
import com.melleto.gibikeapp.presenter.callback.OnLoginFinishedListener;
import com.melleto.gibikeapp.presenter.callback.OnProgressListener;
import com.melleto.gibikeapp.presenter.callback.OnProviderCallback;
import com.melleto.gibikeapp.presenter.interactor.ForgotPasswordInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginFacebookInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginGoogleInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginProviderInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.LoginView;

import javax.inject.Inject;

@ActivityScope
public class LoginPresenter implements Presenter, OnLoginFinishedListener, OnProviderCallback, OnEmailSentListener {

    private final static String TAG = Logger.makeLogTag(LoginPresenter.class);

    /**
     * Every UI update goes to this view, and it also supplies the Context handed to interactors
     * and used for string lookups.
     */
    private LoginView view;
    private LoginInteractor interactor;
    /**
     * Held here and passed into each interactor call, so all login flows share one API service.
     */
    private GiBikeApiService giBikeApiService;
    private LoginGoogleInteractor googleInteractor;
    private LoginFacebookInteractor facebookInteractor;
    private ForgotPasswordInteractor forgotInteractor;


    /**
     * The view must already supply a Context here, because both social interactors receive it
     * during construction. Facebook gets this presenter as its callback once, here; Google only
     * receives it per call in connectWithGoogle.
     */
    @Inject
    public LoginPresenter(LoginView view, LoginInteractor interactor, GiBikeApiService giBikeApiService,
                          LoginGoogleInteractor googleInteractor, LoginFacebookInteractor facebookInteractor, ForgotPasswordInteractor forgotInteractor) {
        //initialise with dependencies
        this.view = view;
        this.interactor = interactor;
        this.giBikeApiService = giBikeApiService;
        this.googleInteractor = googleInteractor;
        this.facebookInteractor = facebookInteractor;
        this.forgotInteractor = forgotInteractor;


        // set context for google interactor
        this.googleInteractor.setContext(view.getContext());

        //set context for facebook interactor
        this.facebookInteractor.setContext(view.getContext());

        //Set this as callback
        facebookInteractor.setCallback(this);
    }
    /**
     * The lifecycle hooks are empty, so nothing is connected or released with the screen's
     * lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Starts a login with the credentials entered in the sign in view.
     * @param username login user name
     * @param password login password
     */
    public void setUsernamePassword(CharSequence username, CharSequence password) {
        // Progress is shown before the login starts so that onSuccess or onError, reached through
        // this presenter as listener, has a loader to hide.
        view.showProgress();
        //actual login operation
        interactor.doLogin(username, password, this, giBikeApiService, view.getContext());
    }
    @Override

    /**
     * Login succeeded.
     */
    public void onSuccess() {
        // Hides the loader opened by the request before moving to the activation screen.
        view.hideProgress();

        //finally navigate user to the activation screen
        view.navigateToActivationScreen();


    }

    /**
     * Ends the progress shown by whichever request started it and shows the message exactly as the
     * interactor passed it.
     */
    @Override
    public void onError(String message) {
        //stop loader

        view.hideProgress();
        //show error message
        view.showError(message);
    }

    /**
     * Lets an interactor stop the loader without reporting success or failure.
     */
    @Override
    public void hideProgress(){
        view.hideProgress();
    }

    /**
     * Instructs the view fragment to switch to sign in fragment.
     */
    public void showSignInView() {
        view.showSignInFragment();
    }

    @Override
    public void navigateTo(Class activityClass, Bundle extra) {
        view.navigateTo(activityClass, extra);
    }

    /**
     * Inform the view fragment to swith to join now fragment
     */
    public void showJoinNowView() {
        view.showJoinNowFragment();
    }

    /**
     * Both Facebook getters expose the interactor's own objects so the host screen can register
     * the login callback and forward activity results to the SDK.
     */
    public CallbackManager getCallbackManager() {
        return facebookInteractor.getCallbackManager();
    }

    public FacebookCallback<LoginResult> getFacebookCallback() {
        return facebookInteractor.getFacebookCallback();
    }

    /**
     * The Google methods below delegate directly; connection state lives in the Google interactor,
     * not here.
     */
    public void retryGoogleTokenTask() {
        googleInteractor.retryGoogleTokenTask();
    }

    public boolean isGoogleConnecting() {
        return googleInteractor.isConnecting();
    }

    public boolean isGoogleConnected() {
        return googleInteractor.isConnected();
    }

    public void googleconnect() {
        googleInteractor.googleConnect();
    }

    /**
     * This presenter is passed as the provider callback, so a token obtained here arrives in
     * onFinishToken; the listener argument goes to the interactor untouched.
     */
    public void connectWithGoogle(OnProgressListener listener) {
        googleInteractor.connect(this, listener);
        view.showProgress();
    }

    /**
     * Google or Facebook account token returned
     */
    @Override
    public void onFinishToken(String id, String token, String provider, LoginProviderInteractor interactor) {
        // The callback gives id, token, provider, but the request takes provider, token, id: id
        // "42", token "t", provider "p" builds ("p", "t", "42"). The interactor used is the
        // parameter, which shadows the email-login field.
        LoginProviderRequest request = new LoginProviderRequest(provider, token, id);
        view.showProgress();
        interactor.doLogin(request, giBikeApiService, this);
    }

    public void sendForgotEmail(CharSequence email) {
        // Validation runs before any network work, so an invalid address only shows the localized
        // error, with no progress and no request. A null email throws here because toString is
        // called first.
        if (!Utils.isValidEmail(email.toString())) {
            view.showError(view.getContext().getString(R.string.invalid_email_address));
        } else {
            view.showProgress();
            ForgotRequest request = new ForgotRequest(email.toString());
            forgotInteractor.sendEmail(request, giBikeApiService, this);
        }
    }

    @Override
    public void onEmailSuccess() {
        // Hides progress, pops the current screen, then shows the success dialog, in that order.
        view.hideProgress();
        view.popScreen();
        view.showSentEmailSuccessDialog();
    }
}
