/*
 * Adapts AddressModule's provider method to Factory: get() calls module.AddressModule() on every
 * request and throws a NullPointerException with the message shown if it returns null, so a module
 * built with a null view fails at first injection.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.view.viewInterfaces.AddressView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AddressModule_AddressModuleFactory implements Factory<AddressView> {
  private final AddressModule module;

  public AddressModule_AddressModuleFactory(AddressModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AddressView get() {
    return Preconditions.checkNotNull(
        module.AddressModule(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AddressView> create(AddressModule module) {
    return new AddressModule_AddressModuleFactory(module);
  }
}
