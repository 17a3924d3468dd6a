/*
 * Builds CityRepository instances for Dagger. get() creates a repository with a Context taken from
 * the provider each time and then runs the members injector on it. create() is the static entry
 * point. The constructor's null checks use assert, so they run only when assertions are enabled.
 */
package com.melleto.gibikeapp.model.data.city;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CityRepository_Factory implements Factory<CityRepository> {
  private final MembersInjector<CityRepository> cityRepositoryMembersInjector;
  private final Provider<Context> contextProvider;

  public CityRepository_Factory (
      MembersInjector<CityRepository> cityRepositoryMembersInjector,
      Provider<Context> contextProvider) {
    assert cityRepositoryMembersInjector != null;
    this.cityRepositoryMembersInjector = cityRepositoryMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public CityRepository get() {
    return MembersInjectors.injectMembers(
        cityRepositoryMembersInjector, new CityRepository(contextProvider.get()));
  }

  public static Factory<CityRepository> create(
      MembersInjector<CityRepository> cityRepositoryMembersInjector,
      Provider<Context> contextProvider) {
    return new CityRepository_Factory(cityRepositoryMembersInjector, contextProvider);
  }
}
