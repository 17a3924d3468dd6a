/*
 * Keeps the module and a Context provider and calls RepositoryModule.userRouteRepository with a
 * freshly read Context on each get().
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.model.data.userroute.UserRouteRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a UserRouteRepository by passing the provided Context to the module's userRouteRepository
 * method.
 */
public final class RepositoryModule_UserRouteRepositoryFactory implements Factory<UserRouteRepository> {
  private final RepositoryModule module;
  private final Provider<Context> contextProvider;

  /**
   * These checks run only when Java assertions are enabled; a null argument otherwise shows up
   * only once get() is called.
   */
  public RepositoryModule_UserRouteRepositoryFactory(RepositoryModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserRouteRepository get() {  
    // Each call creates another UserRouteRepository, since this class holds none. A null result
    // throws NullPointerException.
    return Preconditions.checkNotNull(
        module.userRouteRepository(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<UserRouteRepository> create(RepositoryModule module, Provider<Context> contextProvider) {  
    return new RepositoryModule_UserRouteRepositoryFactory(module, contextProvider);
  }
}
