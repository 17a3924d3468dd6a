/*
 * Dagger factory behind the FirmwareRepository binding. It stores the module and a Context
 * provider and calls them together each time get() runs.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.model.data.firmware.FirmwareRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a FirmwareRepository by passing the provided Context to the module's provideFirmwareRepository
 * method.
 */
public final class RepositoryModule_ProvideFirmwareRepositoryFactory implements Factory<FirmwareRepository> {
  private final RepositoryModule module;
  private final Provider<Context> contextProvider;

  /**
   * These asserts run only when Java assertions are enabled; otherwise a null argument surfaces on
   * the first get().
   */
  public RepositoryModule_ProvideFirmwareRepositoryFactory(RepositoryModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirmwareRepository get() {  
    // Nothing is cached: each call reads the Context and builds a fresh FirmwareRepository. A null
    // result throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideFirmwareRepository(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<FirmwareRepository> create(RepositoryModule module, Provider<Context> contextProvider) {  
    return new RepositoryModule_ProvideFirmwareRepositoryFactory(module, contextProvider);
  }
}
