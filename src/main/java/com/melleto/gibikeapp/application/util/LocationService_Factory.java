/*
 * Dagger factory that builds a LocationService each time get() is called, from the Context the
 * provider returns at that moment.
 */
package com.melleto.gibikeapp.application.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationService_Factory implements Factory<LocationService> {
  private final Provider<Context> contextProvider;

  public LocationService_Factory(Provider<Context> contextProvider) {
    // The assert runs only when assertions are enabled. Otherwise a null provider fails at get()
    // instead.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationService get() {
    return new LocationService(contextProvider.get());
  }

  public static Factory<LocationService> create(Provider<Context> contextProvider) {
    return new LocationService_Factory(contextProvider);
  }
}
