/*
 * Dagger factory for the SplashView binding, passing each get() on to
 * SplashModule.provideSplashView.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.view.viewInterfaces.SplashView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns the module's SplashView on every get(); a null view fails there, not at construction.
 */
public final class SplashModule_ProvideSplashViewFactory implements Factory<SplashView> {
  private final SplashModule module;

  public SplashModule_ProvideSplashViewFactory(SplashModule module) {
    // This check runs only when assertions are enabled; without them a null module surfaces as a
    // NullPointerException on the first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public SplashView get() {
    return Preconditions.checkNotNull(
        module.provideSplashView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor, typed as the Factory interface.
   */
  public static Factory<SplashView> create(SplashModule module) {
    return new SplashModule_ProvideSplashViewFactory(module);
  }
}
