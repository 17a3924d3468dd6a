/*
 * Builds SharePresenter instances for Dagger's Factory interface. The constructor stores one
 * provider per presenter dependency. get() draws a value from each provider and builds a new
 * SharePresenter, and create() is the static way to obtain the factory. No presenter is kept
 * between calls, so each get() returns a new instance whose dependencies are whatever the
 * providers hand out at that moment.
 */
package com.melleto.gibikeapp.presenter;

import android.content.SharedPreferences;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.FetchFriendInteractor;
import com.melleto.gibikeapp.presenter.interactor.ShareInteractor;
import com.melleto.gibikeapp.presenter.interactor.StaticMapInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.ShareView;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Its only state is the seven final provider references. It needs no setup beyond construction and
 * can serve any number of get() calls.
 */
public final class SharePresenter_Factory implements Factory<SharePresenter> {
  private final Provider<ShareView> viewProvider;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<GoogleService> googleServiceProvider;
  private final Provider<FetchFriendInteractor> fetchFriendInteractorProvider;
  private final Provider<StaticMapInteractor> staticMapInteractorProvider;
  private final Provider<ShareInteractor> shareInteractorProvider;

  /**
   * Each assert guards against a null provider only when Java assertions are enabled. Without them
   * a null provider is stored, and the next get() fails with a NullPointerException.
   */
  public SharePresenter_Factory(Provider<ShareView> viewProvider, Provider<GiBikeApiService> giBikeApiServiceProvider, Provider<SharedPreferences> preferencesProvider, Provider<GoogleService> googleServiceProvider, Provider<FetchFriendInteractor> fetchFriendInteractorProvider, Provider<StaticMapInteractor> staticMapInteractorProvider, Provider<ShareInteractor> shareInteractorProvider) {  
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert googleServiceProvider != null;
    this.googleServiceProvider = googleServiceProvider;
    assert fetchFriendInteractorProvider != null;
    this.fetchFriendInteractorProvider = fetchFriendInteractorProvider;
    assert staticMapInteractorProvider != null;
    this.staticMapInteractorProvider = staticMapInteractorProvider;
    assert shareInteractorProvider != null;
    this.shareInteractorProvider = shareInteractorProvider;
  }

  @Override
  public SharePresenter get() {  
    // Arguments follow the SharePresenter constructor order: view, API service, preferences,
    // Google service, then the three interactors. Each has a distinct type, so a mix-up would not
    // compile.
    return new SharePresenter(viewProvider.get(), giBikeApiServiceProvider.get(), preferencesProvider.get(), googleServiceProvider.get(), fetchFriendInteractorProvider.get(), staticMapInteractorProvider.get(), shareInteractorProvider.get());
  }

  /**
   * Returns the Factory interface type, so callers see only get() and never this concrete class.
   */
  public static Factory<SharePresenter> create(Provider<ShareView> viewProvider, Provider<GiBikeApiService> giBikeApiServiceProvider, Provider<SharedPreferences> preferencesProvider, Provider<GoogleService> googleServiceProvider, Provider<FetchFriendInteractor> fetchFriendInteractorProvider, Provider<StaticMapInteractor> staticMapInteractorProvider, Provider<ShareInteractor> shareInteractorProvider) {  
    return new SharePresenter_Factory(viewProvider, giBikeApiServiceProvider, preferencesProvider, googleServiceProvider, fetchFriendInteractorProvider, staticMapInteractorProvider, shareInteractorProvider);
  }
}
