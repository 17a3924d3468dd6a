/*
 * Gathers five dependencies, the API service, Context, Bus, SharedPreferences and
 * UserSerialRepository, and passes them to InteractorModule.provideSerialInteractor on each get().
 * The constructor stores the providers and get() resolves them all on every call. Nothing is
 * cached, so repeated calls produce separate interactors unless the module returns a shared one.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.interactor.SerialInteractor;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds SerialInteractorImp on each get(). The binding is unscoped, so every get() gives a new
 * interactor.
 */
public final class InteractorModule_ProvideSerialInteractorFactory implements Factory<SerialInteractor> {
  private final InteractorModule module;
  /**
   * The field is named servicesProvider, but it supplies GiBikeApiService, the first argument to
   * the module method.
   */
  private final Provider<GiBikeApiService> servicesProvider;
  private final Provider<Context> contextProvider;
  private final Provider<Bus> busProvider;
  private final Provider<SharedPreferences> sharedPreferencesProvider;
  /**
   * This is the last argument to provideSerialInteractor; the stored order of the providers
   * matches that parameter order.
   */
  private final Provider<UserSerialRepository> userSerialRepositoryProvider;

  public InteractorModule_ProvideSerialInteractorFactory(InteractorModule module, Provider<GiBikeApiService> servicesProvider, Provider<Context> contextProvider, Provider<Bus> busProvider, Provider<SharedPreferences> sharedPreferencesProvider, Provider<UserSerialRepository> userSerialRepositoryProvider) {  
    // Each assert checks non-null only when assertions are enabled. Otherwise a null provider is
    // stored and fails once get() reaches it.
    assert module != null;
    this.module = module;
    assert servicesProvider != null;
    this.servicesProvider = servicesProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    assert userSerialRepositoryProvider != null;
    this.userSerialRepositoryProvider = userSerialRepositoryProvider;
  }

  @Override
  public SerialInteractor get() {  
    // The providers are resolved left to right, from the API service through the serial
    // repository. An exception from one provider skips the rest and the module call, and a null
    // interactor becomes a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSerialInteractor(servicesProvider.get(), contextProvider.get(), busProvider.get(), sharedPreferencesProvider.get(), userSerialRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

  /**
   * Every parameter has a distinct Provider type, so an argument in the wrong position fails to
   * compile rather than miswiring at runtime.
   */
  public static Factory<SerialInteractor> create(InteractorModule module, Provider<GiBikeApiService> servicesProvider, Provider<Context> contextProvider, Provider<Bus> busProvider, Provider<SharedPreferences> sharedPreferencesProvider, Provider<UserSerialRepository> userSerialRepositoryProvider) {  
    return new InteractorModule_ProvideSerialInteractorFactory(module, servicesProvider, contextProvider, busProvider, sharedPreferencesProvider, userSerialRepositoryProvider);
  }
}
