/*
 * Dagger Factory that builds a GiBikeDevice from a provided Context and then applies any member
 * injection; create() is the static entry point used to obtain the factory.
 */
package com.melleto.gibikeapp.application.bluetooth.utils;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class GiBikeDevice_Factory implements Factory<GiBikeDevice> {
  private final MembersInjector<GiBikeDevice> giBikeDeviceMembersInjector;
  private final Provider<Context> contextProvider;

  public GiBikeDevice_Factory(
      MembersInjector<GiBikeDevice> giBikeDeviceMembersInjector,
      Provider<Context> contextProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise null providers are
    // accepted here and fail later in get().
    assert giBikeDeviceMembersInjector != null;
    this.giBikeDeviceMembersInjector = giBikeDeviceMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public GiBikeDevice get() {  
    // Each call constructs a new instance; the @Singleton scope on GiBikeDevice has to be enforced
    // by whatever caches this factory's result.
    return MembersInjectors.injectMembers(
        giBikeDeviceMembersInjector, new GiBikeDevice(contextProvider.get()));
  }

  public static Factory<GiBikeDevice> create(
      MembersInjector<GiBikeDevice> giBikeDeviceMembersInjector,
      Provider<Context> contextProvider) {  
    return new GiBikeDevice_Factory(giBikeDeviceMembersInjector, contextProvider);
  }
}
