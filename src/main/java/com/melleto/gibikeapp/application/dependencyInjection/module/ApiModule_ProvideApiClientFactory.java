/*
 * Every get() first resolves the injected base client and passes it to ApiModule.provideApiClient.
 * Whether two calls share a base client depends on the provider given to create().
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Asks the module for the "Api" client derived from the base OkHttpClient on every get().
 */
public final class ApiModule_ProvideApiClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;

  public ApiModule_ProvideApiClientFactory(ApiModule module, Provider<OkHttpClient> okHttpClientProvider) {  
    // The assert runs only when assertions are enabled. Otherwise a null module is stored and
    // fails on the first get().
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OkHttpClient get() {  
    // A null return from provideApiClient becomes a NullPointerException that carries the message
    // below.
    return Preconditions.checkNotNull(
        module.provideApiClient(okHttpClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<OkHttpClient> create(ApiModule module, Provider<OkHttpClient> okHttpClientProvider) {  
    return new ApiModule_ProvideApiClientFactory(module, okHttpClientProvider);
  }
}
