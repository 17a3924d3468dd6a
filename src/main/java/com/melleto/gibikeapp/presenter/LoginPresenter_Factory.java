/*
 * Builds LoginPresenter instances for Dagger. It keeps one Provider per constructor dependency. On
 * each get, it pulls one value from every provider and calls the constructor. The static create
 * method is only a shorthand for the constructor.
 */
package com.melleto.gibikeapp.presenter;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.interactor.ForgotPasswordInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginFacebookInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginGoogleInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.LoginView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginPresenter_Factory implements Factory<LoginPresenter> {
  /**
   * Providers, not instances, are stored, so each get resolves the dependencies again; whether
   * values are shared is decided by each provider's binding.
   */
  private final Provider<LoginView> viewProvider;
  private final Provider<LoginInteractor> interactorProvider;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;
  private final Provider<LoginGoogleInteractor> googleInteractorProvider;
  private final Provider<LoginFacebookInteractor> facebookInteractorProvider;
  private final Provider<ForgotPasswordInteractor> forgotInteractorProvider;

  public LoginPresenter_Factory(
      Provider<LoginView> viewProvider,
      Provider<LoginInteractor> interactorProvider,
      Provider<GiBikeApiService> giBikeApiServiceProvider,
      Provider<LoginGoogleInteractor> googleInteractorProvider,
      Provider<LoginFacebookInteractor> facebookInteractorProvider,
      Provider<ForgotPasswordInteractor> forgotInteractorProvider) {  
    // These checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails at the first get.
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
    assert googleInteractorProvider != null;
    this.googleInteractorProvider = googleInteractorProvider;
    assert facebookInteractorProvider != null;
    this.facebookInteractorProvider = facebookInteractorProvider;
    assert forgotInteractorProvider != null;
    this.forgotInteractorProvider = forgotInteractorProvider;
  }

  @Override
  public LoginPresenter get() {  
    // Arguments follow the constructor's order: view, interactor, API service, Google, Facebook,
    // forgot-password. Each call makes a new presenter and repeats the constructor work, setting
    // both contexts and the Facebook callback again.
    return new LoginPresenter(viewProvider.get(), interactorProvider.get(), giBikeApiServiceProvider.get(), googleInteractorProvider.get(), facebookInteractorProvider.get(), forgotInteractorProvider.get());
  }

  public static Factory<LoginPresenter> create(
      Provider<LoginView> viewProvider,
      Provider<LoginInteractor> interactorProvider,
      Provider<GiBikeApiService> giBikeApiServiceProvider,
      Provider<LoginGoogleInteractor> googleInteractorProvider,
      Provider<LoginFacebookInteractor> facebookInteractorProvider,
      Provider<ForgotPasswordInteractor> forgotInteractorProvider) {  
    // Returns the same factory the public constructor would build, typed as the Factory interface.
    return new LoginPresenter_Factory(viewProvider, interactorProvider, giBikeApiServiceProvider, googleInteractorProvider, facebookInteractorProvider, forgotInteractorProvider);
  }
}
