/*
 * Returns whatever InteractorModule.provideForgotPasswordInteractor builds, with no providers
 * because that method takes no arguments. Each get calls the module again.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.presenter.interactor.ForgotPasswordInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InteractorModule_ProvideForgotPasswordInteractorFactory implements Factory<ForgotPasswordInteractor> {
  private final InteractorModule module;

  public InteractorModule_ProvideForgotPasswordInteractorFactory(InteractorModule module) {  
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public ForgotPasswordInteractor get() {  
    // A null from the module throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideForgotPasswordInteractor(), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<ForgotPasswordInteractor> create(InteractorModule module) {  
    return new InteractorModule_ProvideForgotPasswordInteractorFactory(module);
  }
}
