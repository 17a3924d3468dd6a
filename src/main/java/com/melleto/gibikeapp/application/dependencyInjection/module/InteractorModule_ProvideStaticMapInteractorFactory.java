/*
 * Resolves an OkHttpClient and a Bus on each get() and passes them to
 * InteractorModule.provideStaticMapInteractor. It rejects a null result with NullPointerException.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.presenter.interactor.StaticMapInteractor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a StaticMapInteractor on each get(). Caching for Singleton scope sits outside this factory.
 */
public final class InteractorModule_ProvideStaticMapInteractorFactory implements Factory<StaticMapInteractor> {
  private final InteractorModule module;
  /**
   * The client passed on is whichever OkHttpClient this provider yields, which may be the base
   * client or one derived from it.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;
  private final Provider<Bus> busProvider;

  public InteractorModule_ProvideStaticMapInteractorFactory(InteractorModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Bus> busProvider) {  
    // The asserts are checked only with assertions enabled; otherwise a null provider fails at the
    // first get().
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public StaticMapInteractor get() {  
    // The client is resolved before the bus, so a failing client provider stops the call before
    // any Bus is requested.
    return Preconditions.checkNotNull(
        module.provideStaticMapInteractor(okHttpClientProvider.get(), busProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  /**
   * The two parameters have different Provider types, so swapping them fails to compile.
   */
  public static Factory<StaticMapInteractor> create(InteractorModule module, Provider<OkHttpClient> okHttpClientProvider, Provider<Bus> busProvider) {  
    return new InteractorModule_ProvideStaticMapInteractorFactory(module, okHttpClientProvider, busProvider);
  }
}
