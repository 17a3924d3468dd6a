/*
 * Produces the GoogleService proxy by fetching an endpoint, an OkHttp client and Gson from three
 * providers and passing them in that order to ApiModule.provideGoogleService. No caching happens
 * here: each get() pulls fresh values and builds a new RestAdapter and a new proxy.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.google.gson.Gson;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.Endpoint;

public final class ApiModule_ProvideGoogleServiceFactory implements Factory<GoogleService> {
  private final ApiModule module;
  private final Provider<Endpoint> endpointProvider;
  private final Provider<OkHttpClient> clientProvider;
  private final Provider<Gson> gsonProvider;

  public ApiModule_ProvideGoogleServiceFactory(
      ApiModule module,
      Provider<Endpoint> endpointProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Gson> gsonProvider) {
    assert module != null;
    this.module = module;
    assert endpointProvider != null;
    this.endpointProvider = endpointProvider;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public GoogleService get() {
    // A null proxy from the module is reported as a NullPointerException rather than injected.
    return Preconditions.checkNotNull(
        module.provideGoogleService(
            endpointProvider.get(), clientProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GoogleService> create(
      ApiModule module,
      Provider<Endpoint> endpointProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<Gson> gsonProvider) {
    return new ApiModule_ProvideGoogleServiceFactory(
        module, endpointProvider, clientProvider, gsonProvider);
  }
}
