/*
 * Combines the GiBikeApiService, GoogleService and Bus providers into one call to
 * InteractorModule.provideSaveRouteInteractor per get(). The factory stores the providers, not the
 * resolved objects, so each call resolves all three again.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.SaveRouteInteractor;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a SaveRouteInteractor on each get(). Caching for Singleton scope sits outside this factory.
 */
public final class InteractorModule_ProvideSaveRouteInteractorFactory implements Factory<SaveRouteInteractor> {
  private final InteractorModule module;
  /**
   * These three providers are held as given; create() must pass them in this same order, API
   * service, Google service and then bus.
   */
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;
  private final Provider<GoogleService> googleServiceProvider;
  private final Provider<Bus> busProvider;

  public InteractorModule_ProvideSaveRouteInteractorFactory(InteractorModule module, Provider<GiBikeApiService> giBikeApiServiceProvider, Provider<GoogleService> googleServiceProvider, Provider<Bus> busProvider) {  
    // The asserts check non-null only when assertions are enabled. A null provider otherwise fails
    // when get() reaches it.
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
  public SaveRouteInteractor get() {  
    // Arguments are evaluated left to right: API service, then Google service, then bus. If one
    // provider throws, the later providers are never asked and the module is not called.
    return Preconditions.checkNotNull(
        module.provideSaveRouteInteractor(giBikeApiServiceProvider.get(), googleServiceProvider.get(), busProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  /**
   * Each parameter has a distinct Provider type, so passing them out of order fails to compile.
   */
  public static Factory<SaveRouteInteractor> create(InteractorModule module, Provider<GiBikeApiService> giBikeApiServiceProvider, Provider<GoogleService> googleServiceProvider, Provider<Bus> busProvider) {  
    return new InteractorModule_ProvideSaveRouteInteractorFactory(module, giBikeApiServiceProvider, googleServiceProvider, busProvider);
  }
}
