/*
 * Dagger factory that builds a UserRepository from a Context provider and then runs member
 * injection on the new instance. get() constructs a new repository on every call.
 */
package com.melleto.gibikeapp.model.data.user;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final MembersInjector<UserRepository> userRepositoryMembersInjector;
  private final Provider<Context> contextProvider;

  public UserRepository_Factory(
      MembersInjector<UserRepository> userRepositoryMembersInjector,
      Provider<Context> contextProvider) {
    // These asserts only run when JVM assertions are enabled; otherwise null arguments are stored
    // silently.
    assert userRepositoryMembersInjector != null;
    this.userRepositoryMembersInjector = userRepositoryMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserRepository get() {
    return MembersInjectors.injectMembers(
        userRepositoryMembersInjector, new UserRepository(contextProvider.get()));
  }

  public static Factory<UserRepository> create(
      MembersInjector<UserRepository> userRepositoryMembersInjector,
      Provider<Context> contextProvider) {
    return new UserRepository_Factory(userRepositoryMembersInjector, contextProvider);
  }
}
