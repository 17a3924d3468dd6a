/*
 * Dagger factory behind the UserSerialRepository binding. It holds the module and a Context
 * provider from construction and calls both only when get() is invoked.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a UserSerialRepository by passing the provided Context to the module's provideUserSerialRepository
 * method.
 */
public final class RepositoryModule_ProvideUserSerialRepositoryFactory implements Factory<UserSerialRepository> {
  private final RepositoryModule module;
  private final Provider<Context> contextProvider;

  /**
   * Without enabled Java assertions these lines check nothing, so a null module or provider
   * appears only as a failure in get().
   */
  public RepositoryModule_ProvideUserSerialRepositoryFactory(RepositoryModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserSerialRepository get() {  
    // No instance is kept, so every call yields a new UserSerialRepository. A null result throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideUserSerialRepository(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<UserSerialRepository> create(RepositoryModule module, Provider<Context> contextProvider) {  
    return new RepositoryModule_ProvideUserSerialRepositoryFactory(module, contextProvider);
  }
}
