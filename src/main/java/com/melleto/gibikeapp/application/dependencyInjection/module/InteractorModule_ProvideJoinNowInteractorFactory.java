/*
 * Yields a JoinNowInteractor by taking a Context from its provider and passing it to
 * InteractorModule.provideJoinNowInteractor. No instance is kept here, so each get builds again
 * unless the factory is wrapped by a cache.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.presenter.interactor.JoinNowInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractorModule_ProvideJoinNowInteractorFactory implements Factory<JoinNowInteractor> {
  private final InteractorModule module;
  private final Provider<Context> contextProvider;

  public InteractorModule_ProvideJoinNowInteractorFactory(InteractorModule module, Provider<Context> contextProvider) {  
    // These asserts apply only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public JoinNowInteractor get() {  
    // The Context provider is asked on every call. If the module returns null, this throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideJoinNowInteractor(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<JoinNowInteractor> create(InteractorModule module, Provider<Context> contextProvider) {  
    return new InteractorModule_ProvideJoinNowInteractorFactory(module, contextProvider);
  }
}
