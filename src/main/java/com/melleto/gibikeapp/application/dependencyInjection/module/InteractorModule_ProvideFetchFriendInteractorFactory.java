/*
 * Returns a FetchFriendInteractor by asking the bus provider and then the API-service provider and
 * passing both to InteractorModule.provideFetchFriendInteractor. The factory holds only the module
 * and the two providers, so every get calls the module method again. Reusing a single instance is
 * left to whatever wraps this factory.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.interactor.FetchFriendInteractor;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractorModule_ProvideFetchFriendInteractorFactory implements Factory<FetchFriendInteractor> {
  private final InteractorModule module;
  private final Provider<Bus> busProvider;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;

  public InteractorModule_ProvideFetchFriendInteractorFactory(InteractorModule module, Provider<Bus> busProvider, Provider<GiBikeApiService> giBikeApiServiceProvider) {  
    // These assertions take effect only under -ea.
    assert module != null;
    this.module = module;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
  }

  @Override
  public FetchFriendInteractor get() {  
    // This throws NullPointerException with the message below if the module method returns null.
    return Preconditions.checkNotNull(
        module.provideFetchFriendInteractor(busProvider.get(), giBikeApiServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<FetchFriendInteractor> create(InteractorModule module, Provider<Bus> busProvider, Provider<GiBikeApiService> giBikeApiServiceProvider) {  
    return new InteractorModule_ProvideFetchFriendInteractorFactory(module, busProvider, giBikeApiServiceProvider);
  }
}
