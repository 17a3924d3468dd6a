/*
 * Supplies LocationService objects on demand by taking a Context from its provider and passing it
 * to ApplicationModule.provideLocationService. Each call to get asks the provider and the module
 * again. Whether callers share one instance therefore depends on the module and on any caching
 * wrapper placed around this factory.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.application.util.LocationService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideLocationServiceFactory implements Factory<LocationService> {
  private final ApplicationModule module;
  private final Provider<Context> applicationProvider;

  public ApplicationModule_ProvideLocationServiceFactory(ApplicationModule module, Provider<Context> applicationProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise a null module or provider
    // is stored and fails later, inside get.
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public LocationService get() {  
    // If the module returns null, this throws a NullPointerException carrying the message below,
    // so callers never receive null.
    return Preconditions.checkNotNull(
        module.provideLocationService(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<LocationService> create(ApplicationModule module, Provider<Context> applicationProvider) {  
    return new ApplicationModule_ProvideLocationServiceFactory(module, applicationProvider);
  }
}
