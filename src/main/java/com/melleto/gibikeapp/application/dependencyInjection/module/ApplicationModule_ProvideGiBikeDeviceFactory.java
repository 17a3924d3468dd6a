/*
 * Hands a GiBikeDevice from ApplicationModule.provideGiBikeDevice to whatever injects it, passing
 * along the Context from contextProvider. Each get() reads the context and calls the module method
 * again, and any caching is left to whatever wraps this factory.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideGiBikeDeviceFactory implements Factory<GiBikeDevice> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideGiBikeDeviceFactory(
      ApplicationModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  /**
   * A null return from the module method throws a NullPointerException with the message below.
   */
  @Override
  public GiBikeDevice get() {
    return Preconditions.checkNotNull(
        module.provideGiBikeDevice(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GiBikeDevice> create(
      ApplicationModule module, Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideGiBikeDeviceFactory(module, contextProvider);
  }
}
