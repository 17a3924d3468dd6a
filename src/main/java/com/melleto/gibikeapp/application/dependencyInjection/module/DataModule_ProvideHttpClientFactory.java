/*
 * Resolves the Application from appProvider and asks DataModule.provideHttpClient for a client.
 * That client's cache lives under the application's cache directory.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.app.Application;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the base OkHttpClient from the Application binding on every get().
 */
public final class DataModule_ProvideHttpClientFactory implements Factory<OkHttpClient> {
  private final DataModule module;
  private final Provider<Application> appProvider;

  public DataModule_ProvideHttpClientFactory(DataModule module, Provider<Application> appProvider) {  
    assert module != null;
    this.module = module;
    // The assert runs only with assertions enabled; a null provider otherwise fails at the first
    // get().
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public OkHttpClient get() {  
    // Each call resolves appProvider first, so a failing Application provider throws before the
    // module runs. A null client becomes a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideHttpClient(appProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<OkHttpClient> create(DataModule module, Provider<Application> appProvider) {  
    return new DataModule_ProvideHttpClientFactory(module, appProvider);
  }
}
