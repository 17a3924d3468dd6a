/*
 * Wraps RepositoryModule.notificationRepository as a Dagger Factory. The module and the Context
 * provider are stored at construction and consulted only when get() runs.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.model.data.notification.NotificationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a NotificationRepository by passing the provided Context to the module's notificationRepository
 * method.
 */
public final class RepositoryModule_NotificationRepositoryFactory implements Factory<NotificationRepository> {
  private final RepositoryModule module;
  private final Provider<Context> contextProvider;

  /**
   * With Java assertions disabled these checks do nothing, and a null module or provider fails
   * only at the first get().
   */
  public RepositoryModule_NotificationRepositoryFactory(RepositoryModule module, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationRepository get() {  
    // Every call constructs another NotificationRepository, since this class stores none. A null
    // return throws NullPointerException.
    return Preconditions.checkNotNull(
        module.notificationRepository(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  /**
   * Static equivalent of the constructor, typed as the Factory interface.
   */
  public static Factory<NotificationRepository> create(RepositoryModule module, Provider<Context> contextProvider) {  
    return new RepositoryModule_NotificationRepositoryFactory(module, contextProvider);
  }
}
