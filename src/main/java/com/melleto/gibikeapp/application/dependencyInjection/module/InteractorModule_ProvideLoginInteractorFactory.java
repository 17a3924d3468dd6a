/*
 * Wraps InteractorModule.provideLoginInteractor(), which takes no arguments, so this factory holds
 * only the module.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.presenter.interactor.LoginInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds LoginInteractorImp on each get(). The binding is unscoped, so every get() gives a new
 * interactor.
 */
public final class InteractorModule_ProvideLoginInteractorFactory implements Factory<LoginInteractor> {
  private final InteractorModule module;

  public InteractorModule_ProvideLoginInteractorFactory(InteractorModule module) {  
    assert module != null;
    // The assert guards only when assertions are enabled; otherwise a null module fails at the
    // first get().
    this.module = module;
  }

  @Override
  public LoginInteractor get() {  
    // Every call delegates to the module, and a null result throws NullPointerException instead of
    // reaching the caller.
    return Preconditions.checkNotNull(
        module.provideLoginInteractor(), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<LoginInteractor> create(InteractorModule module) {  
    return new InteractorModule_ProvideLoginInteractorFactory(module);
  }
}
