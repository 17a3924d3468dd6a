/*
 * Resolves a Context and a Bus on each get() and passes both to
 * InteractorModule.provideShareRouteInteractor. It keeps the providers rather than their values,
 * so each call sees whatever the providers return at that time.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.melleto.gibikeapp.presenter.interactor.ShareInteractor;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a ShareInteractor on each get(). Caching for Singleton scope sits outside this factory.
 */
public final class InteractorModule_ProvideShareRouteInteractorFactory implements Factory<ShareInteractor> {
  private final InteractorModule module;
  /**
   * Behind this provider, the Context is the application from ApplicationModule rather than an
   * activity.
   */
  private final Provider<Context> contextProvider;
  private final Provider<Bus> busProvider;

  public InteractorModule_ProvideShareRouteInteractorFactory(InteractorModule module, Provider<Context> contextProvider, Provider<Bus> busProvider) {  
    // The asserts run only when assertions are enabled; otherwise a null provider surfaces at
    // get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public ShareInteractor get() {  
    // The Context is resolved before the Bus. If the context provider throws, no bus is requested
    // and the module is not called.
    return Preconditions.checkNotNull(
        module.provideShareRouteInteractor(contextProvider.get(), busProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<ShareInteractor> create(InteractorModule module, Provider<Context> contextProvider, Provider<Bus> busProvider) {  
    return new InteractorModule_ProvideShareRouteInteractorFactory(module, contextProvider, busProvider);
  }
}
