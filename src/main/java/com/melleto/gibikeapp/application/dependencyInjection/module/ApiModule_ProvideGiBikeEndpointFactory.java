/*
 * Adapts ApiModule.provideGiBikeEndpoint to a Factory. get() does no caching, so each call
 * rebuilds the fixed endpoint and rereads the system property, and a null result becomes a
 * NullPointerException.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit.Endpoint;

public final class ApiModule_ProvideGiBikeEndpointFactory implements Factory<Endpoint> {
  private final ApiModule module;

  public ApiModule_ProvideGiBikeEndpointFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Endpoint get() {
    return Preconditions.checkNotNull(
        module.provideGiBikeEndpoint(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Endpoint> create(ApiModule module) {
    return new ApiModule_ProvideGiBikeEndpointFactory(module);
  }
}
