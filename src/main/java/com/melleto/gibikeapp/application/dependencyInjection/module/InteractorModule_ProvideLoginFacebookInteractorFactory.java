/*
 * Returns the LoginFacebookInteractor built by InteractorModule.provideLoginFacebookInteractor;
 * the method takes no arguments, so the factory holds only the module. Each get calls that method
 * afresh.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.presenter.interactor.LoginFacebookInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InteractorModule_ProvideLoginFacebookInteractorFactory implements Factory<LoginFacebookInteractor> {
  private final InteractorModule module;

  public InteractorModule_ProvideLoginFacebookInteractorFactory(InteractorModule module) {  
    // Active only with assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public LoginFacebookInteractor get() {  
    // A null from the module throws NullPointerException with the message below, never reaching
    // the caller.
    return Preconditions.checkNotNull(
        module.provideLoginFacebookInteractor(), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<LoginFacebookInteractor> create(InteractorModule module) {  
    return new InteractorModule_ProvideLoginFacebookInteractorFactory(module);
  }
}
