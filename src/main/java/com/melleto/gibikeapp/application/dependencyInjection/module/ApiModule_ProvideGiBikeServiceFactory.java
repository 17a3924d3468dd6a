/*
 * Turns a RestAdapter provider into GiBikeApiService instances by passing the adapter to
 * ApiModule.provideGiBikeService. The adapter provider is queried on every get(), so whether
 * callers share one adapter depends on the provider passed to create, not on this class.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.model.network.GiBikeApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class ApiModule_ProvideGiBikeServiceFactory implements Factory<GiBikeApiService> {
  private final ApiModule module;
  private final Provider<RestAdapter> adapterProvider;

  public ApiModule_ProvideGiBikeServiceFactory(
      ApiModule module, Provider<RestAdapter> adapterProvider) {
    assert module != null;
    this.module = module;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
  }

  /**
   * A null service from the module is turned into a NullPointerException with the message below
   * instead of being injected.
   */
  @Override
  public GiBikeApiService get() {
    return Preconditions.checkNotNull(
        module.provideGiBikeService(adapterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GiBikeApiService> create(
      ApiModule module, Provider<RestAdapter> adapterProvider) {
    return new ApiModule_ProvideGiBikeServiceFactory(module, adapterProvider);
  }
}
