/*
 * Dagger factory for GiBikeProfileInteractor. Each get() pulls the API service, Bus and
 * UserSerialRepository from their providers and passes them to the constructor. create() wraps the
 * same three providers.
 */
package com.melleto.gibikeapp.presenter.interactor;

import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GiBikeProfileInteractor_Factory implements Factory<GiBikeProfileInteractor> {
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;
  private final Provider<Bus> busProvider;
  private final Provider<UserSerialRepository> userSerialRepositoryProvider;

  public GiBikeProfileInteractor_Factory(
      Provider<GiBikeApiService> giBikeApiServiceProvider,
      Provider<Bus> busProvider,
      Provider<UserSerialRepository> userSerialRepositoryProvider) {
    // Null checks run only when assertions are enabled.
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert userSerialRepositoryProvider != null;
    this.userSerialRepositoryProvider = userSerialRepositoryProvider;
  }

  @Override
  public GiBikeProfileInteractor get() {
    // Arguments follow the constructor's order: API service, bus, repository. A new interactor is
    // built on every call.
    return new GiBikeProfileInteractor(
        giBikeApiServiceProvider.get(), busProvider.get(), userSerialRepositoryProvider.get());
  }

  /**
   * Static shorthand for the constructor.
   */
  public static Factory<GiBikeProfileInteractor> create(
      Provider<GiBikeApiService> giBikeApiServiceProvider,
      Provider<Bus> busProvider,
      Provider<UserSerialRepository> userSerialRepositoryProvider) {
    return new GiBikeProfileInteractor_Factory(
        giBikeApiServiceProvider, busProvider, userSerialRepositoryProvider);
  }
}
