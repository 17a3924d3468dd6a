/*
 * Creates a FetchRouteInteractor on each get by drawing the API service, the Google service and
 * the bus from their providers and passing them in that order to
 * InteractorModule.provideFetchRouteInteractor. The module marks that binding @Singleton, but this
 * class caches nothing. A single shared instance therefore relies on a caching layer built around
 * this factory.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.FetchRouteInteractor;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractorModule_ProvideFetchRouteInteractorFactory implements Factory<FetchRouteInteractor> {
  private final InteractorModule module;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;
  private final Provider<GoogleService> googleServiceProvider;
  private final Provider<Bus> busProvider;

  public InteractorModule_ProvideFetchRouteInteractorFactory(InteractorModule module, Provider<GiBikeApiService> giBikeApiServiceProvider, Provider<GoogleService> googleServiceProvider, Provider<Bus> busProvider) {  
    // Null checks that apply only when assertions are enabled at runtime.
    assert module != null;
    this.module = module;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
    assert googleServiceProvider != null;
    this.googleServiceProvider = googleServiceProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public FetchRouteInteractor get() {  
    // The argument order must match the module signature (API service, Google service, bus). A
    // null result throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideFetchRouteInteractor(giBikeApiServiceProvider.get(), googleServiceProvider.get(), busProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<FetchRouteInteractor> create(InteractorModule module, Provider<GiBikeApiService> giBikeApiServiceProvider, Provider<GoogleService> googleServiceProvider, Provider<Bus> busProvider) {  
    return new InteractorModule_ProvideFetchRouteInteractorFactory(module, giBikeApiServiceProvider, googleServiceProvider, busProvider);
  }
}
