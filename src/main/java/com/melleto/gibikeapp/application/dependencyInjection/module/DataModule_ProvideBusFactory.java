/*
 * Holds only the module, because provideBus() takes no arguments. Each get() calls that method and
 * throws NullPointerException if it returns null.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Creates a Bus through the module on every get(). A single shared bus needs a caching wrapper.
 */
public final class DataModule_ProvideBusFactory implements Factory<Bus> {
  private final DataModule module;

  public DataModule_ProvideBusFactory(DataModule module) {  
    // This check happens only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Bus get() {  
    // No instance is kept, so a second get() builds a second Bus.
    return Preconditions.checkNotNull(
        module.provideBus(), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<Bus> create(DataModule module) {  
    return new DataModule_ProvideBusFactory(module);
  }
}
