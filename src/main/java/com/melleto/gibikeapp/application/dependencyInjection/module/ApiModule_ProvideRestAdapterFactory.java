/*
 * Wraps ApiModule.provideRestAdapter as a Factory, feeding it an Endpoint, Gson and the Android
 * Context from three providers read on each get(). Because the module method makes a new
 * OkHttpClient with its interceptors every time, each get() here yields a distinct adapter;
 * sharing one depends on how the caller wraps this factory.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.Endpoint;
import retrofit.RestAdapter;

public final class ApiModule_ProvideRestAdapterFactory implements Factory<RestAdapter> {
  private final ApiModule module;
  private final Provider<Endpoint> endpointProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<Context> contextProvider;

  public ApiModule_ProvideRestAdapterFactory(
      ApiModule module,
      Provider<Endpoint> endpointProvider,
      Provider<Gson> gsonProvider,
      Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert endpointProvider != null;
    this.endpointProvider = endpointProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  /**
   * Providers are read in endpoint, Gson, Context order to match the module's parameter list, and
   * a null adapter becomes a NullPointerException.
   */
  @Override
  public RestAdapter get() {
    return Preconditions.checkNotNull(
        module.provideRestAdapter(
            endpointProvider.get(), gsonProvider.get(), contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RestAdapter> create(
      ApiModule module,
      Provider<Endpoint> endpointProvider,
      Provider<Gson> gsonProvider,
      Provider<Context> contextProvider) {
    return new ApiModule_ProvideRestAdapterFactory(module, endpointProvider, gsonProvider,
        contextProvider);
  }
}
