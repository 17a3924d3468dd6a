/*
 * Turns the join form's text into a sign-up request, hands it to the interactor together with the
 * API service, and maps the reported outcome back onto the view. Progress is shown before the call
 * and hidden in both callbacks, so every path through the interactor must end in onSuccess or
 * onError, or the progress stays visible.
 */
package com.melleto.gibikeapp.presenter;

import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.JoinRequest;
import com.melleto.gibikeapp.presenter.callback.OnCreateUserFinishedListener;
import com.melleto.gibikeapp.presenter.interactor.JoinNowInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.LoginView;

import javax.inject.Inject;

/**
 * Activity-scoped presenter for the join now screen. It is also the listener the join interactor
 * reports the account creation result to.
 */
@ActivityScope
public class JoinNowPresenter implements OnCreateUserFinishedListener {

    private LoginView view;
    private JoinNowInteractor interactor;
    private GiBikeApiService giBikeApiService;

    @Inject
    public JoinNowPresenter(LoginView view, JoinNowInteractor interactor, GiBikeApiService giBikeApiService) {
        //initialise with dependencies
        this.view = view;
        this.interactor = interactor;
        this.giBikeApiService = giBikeApiService;
    }

    /**
     * Creates a new account with the data entered in the join now view.
     */
    public void createAccount(CharSequence firstName, CharSequence lastName, CharSequence nickName,
                              CharSequence email, CharSequence password) {
        // Each CharSequence is converted with toString, so a null argument throws here before
        // progress is shown; the argument order follows JoinRequest.User.
        JoinRequest request = new JoinRequest(new JoinRequest.User(firstName.toString(),
                lastName.toString(), nickName.toString(), email.toString(), password.toString()));
        // Progress is shown before the call. Because this presenter is passed as the finish
        // listener, onSuccess or onError hides it again.
        view.showProgress();
        interactor.createUser(request, giBikeApiService, this);
    }

    /**
     * The interactor reports the new user's email and password, which prefill the sign in screen.
     */
    @Override
    public void onSuccess(String email, String password) {
        view.hideProgress();
        // Progress is hidden first, then the same credentials are passed on to the login screen.
        view.navigateToLoginScreen(email, password);
    }

    @Override
    public void onError(String errorMessage) {
        view.hideProgress();
        // The message is shown exactly as the interactor reported it.
        view.showError(errorMessage);
    }
}
