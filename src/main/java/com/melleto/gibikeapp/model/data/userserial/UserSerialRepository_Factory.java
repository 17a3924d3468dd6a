/*
 * Creates UserSerialRepository instances for Dagger. Each get() builds a new repository from the
 * Context supplied by contextProvider, then runs the members injector over it before returning it.
 * create() is a static wrapper around the constructor.
 */
package com.melleto.gibikeapp.model.data.userserial;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class UserSerialRepository_Factory implements Factory<UserSerialRepository> {
  private final MembersInjector<UserSerialRepository> userSerialRepositoryMembersInjector;
  private final Provider<Context> contextProvider;

  public UserSerialRepository_Factory(
      MembersInjector<UserSerialRepository> userSerialRepositoryMembersInjector,
      Provider<Context> contextProvider) {
    // These null checks run only when JVM assertions are enabled; otherwise a null argument is
    // stored as is.
    assert userSerialRepositoryMembersInjector != null;
    this.userSerialRepositoryMembersInjector = userSerialRepositoryMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserSerialRepository get() {
    // Builds a new repository on every call with no caching, so any single-instance scoping must
    // come from whatever component calls get().
    return MembersInjectors.injectMembers(
        userSerialRepositoryMembersInjector, new UserSerialRepository(contextProvider.get()));
  }

  public static Factory<UserSerialRepository> create(
      MembersInjector<UserSerialRepository> userSerialRepositoryMembersInjector,
      Provider<Context> contextProvider) {
    return new UserSerialRepository_Factory(userSerialRepositoryMembersInjector, contextProvider);
  }
}
