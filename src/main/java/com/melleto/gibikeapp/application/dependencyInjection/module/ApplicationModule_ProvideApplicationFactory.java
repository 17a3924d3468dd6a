/*
 * Supplies the Application binding by calling ApplicationModule.provideApplication() on each
 * get(). Any single-instance behaviour comes from whatever wraps this factory.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns the module's application. Holds only the module because the binding has no dependencies.
 */
public final class ApplicationModule_ProvideApplicationFactory implements Factory<Application> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideApplicationFactory(ApplicationModule module) {  
    // This check is active only when assertions are enabled; otherwise a null module fails at the
    // first get().
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {  
    // A null application becomes a NullPointerException with a fixed message.
    return Preconditions.checkNotNull(
        module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<Application> create(ApplicationModule module) {  
    return new ApplicationModule_ProvideApplicationFactory(module);
  }
}
