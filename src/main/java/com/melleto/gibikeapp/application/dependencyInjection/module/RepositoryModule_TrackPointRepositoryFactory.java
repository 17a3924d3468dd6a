/*
 * Exposes RepositoryModule.trackPointRepository to Dagger, holding the module and a Context
 * provider and using them only inside get().
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.model.data.trackpoint.TrackPointRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a TrackPointRepository by passing the provided Context to the module's trackPointRepository
 * method.
 */
public final class RepositoryModule_TrackPointRepositoryFactory implements Factory<TrackPointRepository> {
  private final RepositoryModule module;
  private final Provider<Context> contextProvider;

  /**
   * These asserts are active only when Java assertions are enabled; otherwise a null argument
   * fails in get().
   */
  public RepositoryModule_TrackPointRepositoryFactory(RepositoryModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public TrackPointRepository get() {  
    // The factory stores no repository: each call reads the Context again and builds a new
    // TrackPointRepository. A null return throws NullPointerException.
    return Preconditions.checkNotNull(
        module.trackPointRepository(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  /**
   * Static counterpart of the constructor, returned as the Factory interface.
   */
  public static Factory<TrackPointRepository> create(RepositoryModule module, Provider<Context> contextProvider) {  
    return new RepositoryModule_TrackPointRepositoryFactory(module, contextProvider);
  }
}
