/*
 * Dagger factory for the MainView binding: get() returns MainModule.provideMainView, the view the
 * module was constructed with, so each injection gets that same instance.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.view.viewInterfaces.MainView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainModule_ProvideMainViewFactory implements Factory<MainView> {
  private final MainModule module;

  public MainModule_ProvideMainViewFactory(MainModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public MainView get() {  
    // A null view throws NullPointerException here on get().
    return Preconditions.checkNotNull(
        module.provideMainView(), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<MainView> create(MainModule module) {  
    return new MainModule_ProvideMainViewFactory(module);
  }
}
