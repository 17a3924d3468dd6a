/*
 * Dagger Factory that builds a new AddRemoveFriendsInteractor on each get() from whatever the bus
 * and service providers return at that moment. The asserts reject null providers only when Java
 * assertions are enabled. create() is a static shortcut to the constructor.
 */
package com.melleto.gibikeapp.presenter.interactor;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddRemoveFriendsInteractor_Factory implements Factory<AddRemoveFriendsInteractor> {
  private final Provider<Bus> busProvider;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;

  public AddRemoveFriendsInteractor_Factory(Provider<Bus> busProvider, Provider<GiBikeApiService> giBikeApiServiceProvider) {
    assert busProvider != null;
    this.busProvider = busProvider;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
  }

  @Override public AddRemoveFriendsInteractor get() {
    return new AddRemoveFriendsInteractor(busProvider.get(), giBikeApiServiceProvider.get());
  }

  public static Factory<AddRemoveFriendsInteractor> create(Provider<Bus> busProvider, Provider<GiBikeApiService> giBikeApiServiceProvider) {
    return new AddRemoveFriendsInteractor_Factory(busProvider, giBikeApiServiceProvider);
  }
}
