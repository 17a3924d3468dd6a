/*
 * Builds a new SplashPresenter on each get() for Dagger's Factory interface. The view, splash
 * interactor, shared preferences and user repository providers are passed in constructor order.
 * create() is the static entry point that wraps the four providers.
 */
package com.melleto.gibikeapp.presenter;

import android.content.SharedPreferences;

import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.presenter.interactor.SplashInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.SplashView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashPresenter_Factory implements Factory<SplashPresenter> {
  private final Provider<SplashView> viewProvider;
  private final Provider<SplashInteractor> interactorProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * The null checks run only when Java assertions are enabled. Otherwise a null provider fails on
   * the first get().
   */
  public SplashPresenter_Factory(Provider<SplashView> viewProvider, Provider<SplashInteractor> interactorProvider, Provider<SharedPreferences> preferencesProvider, Provider<UserRepository> userRepositoryProvider) {  
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public SplashPresenter get() {  
    // Every call yields a new presenter, and its legalState starts true until a lifecycle hook
    // changes it.
    return new SplashPresenter(viewProvider.get(), interactorProvider.get(), preferencesProvider.get(), userRepositoryProvider.get());
  }

  public static Factory<SplashPresenter> create(Provider<SplashView> viewProvider, Provider<SplashInteractor> interactorProvider, Provider<SharedPreferences> preferencesProvider, Provider<UserRepository> userRepositoryProvider) {  
    return new SplashPresenter_Factory(viewProvider, interactorProvider, preferencesProvider, userRepositoryProvider);
  }
}
