/*
 * Builds JoinNowPresenter instances for Dagger from three providers: a LoginView, a
 * JoinNowInteractor and the API service. Each get() asks all three for a value and passes them, in
 * that order, to the JoinNowPresenter constructor, so a new presenter is made per call.
 */
package com.melleto.gibikeapp.presenter;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.interactor.JoinNowInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.LoginView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JoinNowPresenter_Factory implements Factory<JoinNowPresenter> {
  private final Provider<LoginView> viewProvider;
  private final Provider<JoinNowInteractor> joinNowInteractorProvider;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;

  public JoinNowPresenter_Factory(
      Provider<LoginView> viewProvider,
      Provider<JoinNowInteractor> joinNowInteractorProvider,
      Provider<GiBikeApiService> giBikeApiServiceProvider) {
    // These null checks run only when assertions are enabled; otherwise a null provider fails at
    // get().
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert joinNowInteractorProvider != null;
    this.joinNowInteractorProvider = joinNowInteractorProvider;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
  }

  @Override
  public JoinNowPresenter get() {
    return new JoinNowPresenter(
        viewProvider.get(),
        joinNowInteractorProvider.get(),
        giBikeApiServiceProvider.get());
  }

  /**
   * Same result as the constructor, returned as the Factory interface.
   */
  public static Factory<JoinNowPresenter> create(
      Provider<LoginView> viewProvider,
      Provider<JoinNowInteractor> joinNowInteractorProvider,
      Provider<GiBikeApiService> giBikeApiServiceProvider) {
    return new JoinNowPresenter_Factory(
        viewProvider,
        joinNowInteractorProvider,
        giBikeApiServiceProvider);
  }
}
