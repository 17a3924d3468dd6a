/*
 * Each get() asks locationServiceProvider for a LocationService and hands it to
 * InteractorModule.provideRideRouteInteractor. The result is returned only if it is non-null.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.application.util.LocationService;
import com.melleto.gibikeapp.presenter.interactor.RideRouteInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a RideRouteInteractor from the LocationService binding on each get(). Caching for
 * Singleton scope sits outside this factory.
 */
public final class InteractorModule_ProvideRideRouteInteractorFactory implements Factory<RideRouteInteractor> {
  private final InteractorModule module;
  /**
   * Whether several interactors share one LocationService depends on this provider. With the
   * Singleton binding from ApplicationModule behind it, they would share one.
   */
  private final Provider<LocationService> locationServiceProvider;

  public InteractorModule_ProvideRideRouteInteractorFactory(InteractorModule module, Provider<LocationService> locationServiceProvider) {  
    assert module != null;
    this.module = module;
    assert locationServiceProvider != null;
    // The assert is enforced only when assertions are on; otherwise a null provider fails at
    // get().
    this.locationServiceProvider = locationServiceProvider;
  }

  @Override
  public RideRouteInteractor get() {  
    // The LocationService is resolved before the module is called. A null interactor throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideRideRouteInteractor(locationServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<RideRouteInteractor> create(InteractorModule module, Provider<LocationService> locationServiceProvider) {  
    return new InteractorModule_ProvideRideRouteInteractorFactory(module, locationServiceProvider);
  }
}
