/*
 * Contract for the login screen. It switches between the join-now and sign-in fragments, shows
 * progress, errors and a sent-email dialog, and opens other screens.
 */
package com.melleto.gibikeapp.view.viewInterfaces;

import android.content.Context;
import android.os.Bundle;

import com.melleto.gibikeapp.presenter.JoinNowPresenter;
import com.melleto.gibikeapp.presenter.LoginPresenter;

public interface LoginView {
    Context getContext();

    LoginPresenter getPresenter();

    void showProgress();

    void hideProgress();

    void showError(String message);

    void showJoinNowFragment();

    void showSignInFragment();

    /**
     * Presenter for the join-now form, separate from the LoginPresenter that getPresenter returns.
     */
    JoinNowPresenter getJoinNowPresenter();

    void navigateTo(Class screen, Bundle bundle);

    void setToolbarTitle(CharSequence title);

    void showSentEmailSuccessDialog();

    void popScreen();

    void navigateToLoginScreen(String email, String password);
    void navigateToForgotScreen();
    void navigateToActivationScreen();
}
