/*
 * Dagger factory for the LoginView binding: get() returns what LoginModule.provideView gives,
 * which is the view the module was built with.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.view.viewInterfaces.LoginView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoginModule_ProvideViewFactory implements Factory<LoginView> {
  private final LoginModule module;

  public LoginModule_ProvideViewFactory(LoginModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public LoginView get() {  
    // A module built with a null view makes this throw NullPointerException on get(), not at
    // construction.
    return Preconditions.checkNotNull(
        module.provideView(), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<LoginView> create(LoginModule module) {  
    return new LoginModule_ProvideViewFactory(module);
  }
}
