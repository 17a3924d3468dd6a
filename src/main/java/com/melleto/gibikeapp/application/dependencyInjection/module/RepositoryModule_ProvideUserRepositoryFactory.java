/*
 * Keeps a RepositoryModule and a Context provider and joins them lazily: neither is used until
 * get() asks for a UserRepository.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.model.data.user.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a UserRepository by passing the provided Context to the module's provideUserRepository
 * method.
 */
public final class RepositoryModule_ProvideUserRepositoryFactory implements Factory<UserRepository> {
  private final RepositoryModule module;
  private final Provider<Context> contextProvider;

  /**
   * Effective only when Java assertions are enabled; a null argument otherwise fails later, in
   * get().
   */
  public RepositoryModule_ProvideUserRepositoryFactory(RepositoryModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserRepository get() {  
    // Each call builds a new UserRepository rather than reusing one. A null from the module throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideUserRepository(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<UserRepository> create(RepositoryModule module, Provider<Context> contextProvider) {  
    return new RepositoryModule_ProvideUserRepositoryFactory(module, contextProvider);
  }
}
