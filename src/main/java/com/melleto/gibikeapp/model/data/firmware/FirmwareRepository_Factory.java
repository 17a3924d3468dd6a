/*
 * Creates FirmwareRepository instances for the Dagger graph. get builds a new repository from the
 * Context that the provider supplies, then passes it through the members injector before returning
 * it. Each call to get yields a fresh instance, and create is a static shortcut for the
 * constructor.
 */
package com.melleto.gibikeapp.model.data.firmware;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class FirmwareRepository_Factory implements Factory<FirmwareRepository> {
  private final MembersInjector<FirmwareRepository> firmwareRepositoryMembersInjector;
  private final Provider<Context> contextProvider;

  public FirmwareRepository_Factory(
      MembersInjector<FirmwareRepository> firmwareRepositoryMembersInjector,
      Provider<Context> contextProvider) {
    // These asserts run only when the JVM has assertions enabled. Otherwise a null argument is
    // stored unchecked and surfaces only when get is called.
    assert firmwareRepositoryMembersInjector != null;
    this.firmwareRepositoryMembersInjector = firmwareRepositoryMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirmwareRepository get() {
    return MembersInjectors.injectMembers(
        firmwareRepositoryMembersInjector, new FirmwareRepository(contextProvider.get()));
  }

  public static Factory<FirmwareRepository> create(
      MembersInjector<FirmwareRepository> firmwareRepositoryMembersInjector,
      Provider<Context> contextProvider) {
    return new FirmwareRepository_Factory(firmwareRepositoryMembersInjector, contextProvider);
  }
}
