/*
 * Wraps a ShareModule as a Dagger Factory. Each get returns the module's ShareView and throws
 * NullPointerException if that view is null.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.view.viewInterfaces.ShareView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ShareModule_ProvideShareViewFactory implements Factory<ShareView> {
  private final ShareModule module;

  public ShareModule_ProvideShareViewFactory(ShareModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ShareView get() {
    return Preconditions.checkNotNull(
        module.provideShareView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equivalent to the constructor, but typed as the Factory interface.
   */
  public static Factory<ShareView> create(ShareModule module) {
    return new ShareModule_ProvideShareViewFactory(module);
  }
}
