/*
 * Dagger factory that creates a FetchFriendInteractor from Bus and GiBikeApiService providers,
 * with no members-injection step.
 */
package com.melleto.gibikeapp.presenter.interactor;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FetchFriendInteractor_Factory implements Factory<FetchFriendInteractor> {
  private final Provider<Bus> busProvider;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;

  public FetchFriendInteractor_Factory(
      Provider<Bus> busProvider,
      Provider<GiBikeApiService> giBikeApiServiceProvider) {
    // Checked only when assertions are enabled.
    assert busProvider != null;
    this.busProvider = busProvider;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
  }

  @Override
  public FetchFriendInteractor get() {
    // Builds a new instance on every call; this factory itself caches nothing.
    return new FetchFriendInteractor(busProvider.get(), giBikeApiServiceProvider.get());
  }

  public static Factory<FetchFriendInteractor> create(
      Provider<Bus> busProvider,
      Provider<GiBikeApiService> giBikeApiServiceProvider) {
    return new FetchFriendInteractor_Factory(busProvider, giBikeApiServiceProvider);
  }
}
