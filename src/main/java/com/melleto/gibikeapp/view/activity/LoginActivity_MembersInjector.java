/*
 * Fills LoginActivity's two injected fields from two stored Providers. injectMembers calls get
 * once on each provider per call and writes presenter, then joinNowPresenter. The static inject
 * methods each set one field from a provider the caller supplies.
 */
package com.melleto.gibikeapp.view.activity;

import com.melleto.gibikeapp.presenter.JoinNowPresenter;
import com.melleto.gibikeapp.presenter.LoginPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<LoginPresenter> presenterProvider;
  private final Provider<JoinNowPresenter> joinNowPresenterProvider;

  public LoginActivity_MembersInjector(Provider<LoginPresenter> presenterProvider,
      Provider<JoinNowPresenter> joinNowPresenterProvider) {
    // assert checks only when assertions are enabled; otherwise a null provider is stored and
    // fails at its first get.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert joinNowPresenterProvider != null;
    this.joinNowPresenterProvider = joinNowPresenterProvider;
  }

  public static MembersInjector<LoginActivity> create(Provider<LoginPresenter> presenterProvider,
      Provider<JoinNowPresenter> joinNowPresenterProvider) {
    return new LoginActivity_MembersInjector(presenterProvider, joinNowPresenterProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // A null target fails at once with a clear message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
    instance.joinNowPresenter = joinNowPresenterProvider.get();
  }

  /**
   * No null check here: a null instance throws a plain NullPointerException at the assignment.
   */
  public static void injectPresenter(LoginActivity instance, Provider<LoginPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  public static void injectJoinNowPresenter(LoginActivity instance, Provider<JoinNowPresenter> joinNowPresenterProvider) {
    instance.joinNowPresenter = joinNowPresenterProvider.get();
  }
}
