/*
 * Holds the module and a Context provider and combines them only when get() is called, so neither
 * is touched at construction.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.model.data.city.CityRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a CityRepository by passing the provided Context to the module's cityRepository
 * method.
 */
public final class RepositoryModule_CityRepositoryFactory implements Factory<CityRepository> {
  private final RepositoryModule module;
  private final Provider<Context> contextProvider;

  /**
   * The null asserts take effect only when Java assertions are enabled.
   */
  public RepositoryModule_CityRepositoryFactory(RepositoryModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public CityRepository get() {  
    // This class keeps no instance: each get() calls cityRepository again and builds a new
    // CityRepository. A null result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.cityRepository(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<CityRepository> create(RepositoryModule module, Provider<Context> contextProvider) {  
    return new RepositoryModule_CityRepositoryFactory(module, contextProvider);
  }
}
