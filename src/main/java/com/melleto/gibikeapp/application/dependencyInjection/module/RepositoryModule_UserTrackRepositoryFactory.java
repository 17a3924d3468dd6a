/*
 * Supplies a UserTrackRepository on demand. It passes the Context from its provider to the
 * module's userTrackRepository method and rejects a null result. Callers build it through create,
 * then call get whenever a repository is needed.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.model.data.usertrack.UserTrackRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_UserTrackRepositoryFactory implements Factory<UserTrackRepository> {
  private final RepositoryModule module;

  private final Provider<Context> contextProvider;

  public RepositoryModule_UserTrackRepositoryFactory(
      RepositoryModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  /**
   * Each call fetches the context and calls the module again, with no instance held here. A null
   * result throws NullPointerException with the given message.
   */
  @Override
  public UserTrackRepository get() {
    return Preconditions.checkNotNull(
        module.userTrackRepository(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserTrackRepository> create(
      RepositoryModule module, Provider<Context> contextProvider) {
    return new RepositoryModule_UserTrackRepositoryFactory(module, contextProvider);
  }
}
