/*
 * Keeps a RepositoryModule and a Context provider and uses them only inside get(), reading a fresh
 * Context from the provider on every call.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.model.data.country.CountryRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a CountryRepository by passing the provided Context to the module's countryRepository
 * method.
 */
public final class RepositoryModule_CountryRepositoryFactory implements Factory<CountryRepository> {
  private final RepositoryModule module;
  private final Provider<Context> contextProvider;

  /**
   * These asserts are skipped unless Java assertions are enabled, so a null argument otherwise
   * shows up only on get().
   */
  public RepositoryModule_CountryRepositoryFactory(RepositoryModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public CountryRepository get() {  
    // No instance is cached here; each call yields a new CountryRepository, and a null result
    // throws NullPointerException.
    return Preconditions.checkNotNull(
        module.countryRepository(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<CountryRepository> create(RepositoryModule module, Provider<Context> contextProvider) {  
    return new RepositoryModule_CountryRepositoryFactory(module, contextProvider);
  }
}
