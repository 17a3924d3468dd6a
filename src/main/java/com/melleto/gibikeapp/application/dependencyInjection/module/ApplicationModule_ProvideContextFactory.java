/*
 * Each get() calls ApplicationModule.provideContext(), and a null result becomes a
 * NullPointerException. This factory keeps no instance of its own.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns the module's application as the Context binding. Holds only the module because the binding
 * has no dependencies.
 */
public final class ApplicationModule_ProvideContextFactory implements Factory<Context> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideContextFactory(ApplicationModule module) {  
    // The assert guards only when assertions are on; otherwise a null module fails on the first
    // get().
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {  
    // The Context returned is the same Application object that the module holds.
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<Context> create(ApplicationModule module) {  
    return new ApplicationModule_ProvideContextFactory(module);
  }
}
