/*
 * Returns the EditProfileView held by an EditProfileModule each time get is called; no provider is
 * involved because the module already owns the view.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.view.viewInterfaces.EditProfileView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EditProfileModule_ProvideEditProfileViewFactory implements Factory<EditProfileView> {
  private final EditProfileModule module;

  public EditProfileModule_ProvideEditProfileViewFactory(EditProfileModule module) {  
    // This is checked only with assertions enabled, so a null module otherwise surfaces as an
    // exception on the first get.
    assert module != null;
    this.module = module;
  }

  @Override
  public EditProfileView get() {  
    // If the module was built with a null view, the request throws a NullPointerException here
    // instead of injecting null.
    return Preconditions.checkNotNull(
        module.provideEditProfileView(), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<EditProfileView> create(EditProfileModule module) {  
    return new EditProfileModule_ProvideEditProfileViewFactory(module);
  }
}
