/*
 * Dagger factory for UserTrackRepository. Each get() builds a new repository from the Context
 * supplied by the provider and then runs the members injector on it. create() is the static entry
 * point that builds the factory. The constructor's asserts check for null arguments only when Java
 * assertions are enabled.
 */
package com.melleto.gibikeapp.model.data.usertrack;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class UserTrackRepository_Factory implements Factory<UserTrackRepository> {
  private final MembersInjector<UserTrackRepository> userTrackRepositoryMembersInjector;
  private final Provider<Context> contextProvider;

  public UserTrackRepository_Factory(
      MembersInjector<UserTrackRepository> userTrackRepositoryMembersInjector,
      Provider<Context> contextProvider) {
    // These asserts are no-ops unless the JVM runs with assertions enabled.
    assert userTrackRepositoryMembersInjector != null;
    this.userTrackRepositoryMembersInjector = userTrackRepositoryMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserTrackRepository get() {
    // Construction comes first and members injection second, so injected fields are not yet set
    // while the constructor runs.
    return MembersInjectors.injectMembers(
        userTrackRepositoryMembersInjector, new UserTrackRepository(contextProvider.get()));
  }

  public static Factory<UserTrackRepository> create(
      MembersInjector<UserTrackRepository> userTrackRepositoryMembersInjector,
      Provider<Context> contextProvider) {
    return new UserTrackRepository_Factory(userTrackRepositoryMembersInjector, contextProvider);
  }
}
