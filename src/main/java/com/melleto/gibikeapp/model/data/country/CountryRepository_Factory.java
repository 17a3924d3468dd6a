/*
 * Creates CountryRepository instances for the Dagger graph. get builds a new repository from the
 * Context that the provider supplies, then runs the members injector on it before returning it.
 * Each call to get yields a fresh instance, and create is a static shortcut for the constructor.
 */
package com.melleto.gibikeapp.model.data.country;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CountryRepository_Factory implements Factory<CountryRepository> {
  private final MembersInjector<CountryRepository> countryRepositoryMembersInjector;
  private final Provider<Context> contextProvider;

  public CountryRepository_Factory(
      MembersInjector<CountryRepository> countryRepositoryMembersInjector,
      Provider<Context> contextProvider) {
    // These asserts run only when the JVM has assertions enabled. Otherwise a null argument is
    // stored unchecked and surfaces only when get is called.
    assert countryRepositoryMembersInjector != null;
    this.countryRepositoryMembersInjector = countryRepositoryMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public CountryRepository get() {
    return MembersInjectors.injectMembers(
        countryRepositoryMembersInjector, new CountryRepository(contextProvider.get()));
  }

  public static Factory<CountryRepository> create(
      MembersInjector<CountryRepository> countryRepositoryMembersInjector,
      Provider<Context> contextProvider) {
    return new CountryRepository_Factory(countryRepositoryMembersInjector, contextProvider);
  }
}
