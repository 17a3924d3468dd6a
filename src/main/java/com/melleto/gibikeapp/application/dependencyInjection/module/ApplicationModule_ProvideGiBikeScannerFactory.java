/*
 * Hands a GiBikesScanner from ApplicationModule.provideGiBikeScanner to whatever injects it,
 * passing along the Context from contextProvider. Each get() reads the context and calls the
 * module method again, and any caching is left to whatever wraps this factory.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.application.bluetooth.utils.GiBikesScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideGiBikeScannerFactory
    implements Factory<GiBikesScanner> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideGiBikeScannerFactory(
      ApplicationModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  /**
   * A null scanner from the module method throws a NullPointerException with the message below
   * instead of being injected.
   */
  @Override
  public GiBikesScanner get() {
    return Preconditions.checkNotNull(
        module.provideGiBikeScanner(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GiBikesScanner> create(
      ApplicationModule module, Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideGiBikeScannerFactory(module, contextProvider);
  }
}
