/*
 * Gets SharedPreferences by resolving the Application and passing it to
 * DataModule.provideSharePreference. Nothing is cached at this level.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Opens the app's SharedPreferences from the Application binding on every get().
 */
public final class DataModule_ProvideSharePreferenceFactory implements Factory<SharedPreferences> {
  private final DataModule module;
  private final Provider<Application> appProvider;

  public DataModule_ProvideSharePreferenceFactory(DataModule module, Provider<Application> appProvider) {  
    assert module != null;
    this.module = module;
    assert appProvider != null;
    // The assert runs only with assertions enabled; a null provider otherwise fails on the first
    // get().
    this.appProvider = appProvider;
  }

  @Override
  public SharedPreferences get() {  
    // The application is fetched again on every get(). A null preferences object becomes a
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideSharePreference(appProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  public static Factory<SharedPreferences> create(DataModule module, Provider<Application> appProvider) {  
    return new DataModule_ProvideSharePreferenceFactory(module, appProvider);
  }
}
