/*
 * Fills the five dependency fields of a GiBikeBLEService from providers given at construction.
 * injectMembers calls get() on each provider for every instance it injects, so whether instances
 * share a dependency depends on how each provider is scoped. The static inject methods each set
 * one field from a provider passed in, without needing an injector object. Fields are written
 * directly, so GiBikeBLEService must make them visible to this package.
 */
package com.melleto.gibikeapp.application.service;

import android.content.SharedPreferences;

import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.interactor.BluetoothInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserPreferencesInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GiBikeBLEService_MembersInjector implements MembersInjector<GiBikeBLEService> {
  private final Provider<BluetoothInteractor> bluetoothInteractorProvider;
  private final Provider<UserPreferencesInteractor> userPreferencesInteractorProvider;
  private final Provider<GiBikeApiService> apiServiceProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<UserSerialRepository> userSerialRepositoryProvider;

  /**
   * Each assert rejects a null provider only when assertions are enabled; otherwise the null is
   * kept and fails later at get().
   */
  public GiBikeBLEService_MembersInjector(Provider<BluetoothInteractor> bluetoothInteractorProvider, Provider<UserPreferencesInteractor> userPreferencesInteractorProvider, Provider<GiBikeApiService> apiServiceProvider, Provider<SharedPreferences> preferencesProvider, Provider<UserSerialRepository> userSerialRepositoryProvider) {  
    assert bluetoothInteractorProvider != null;
    this.bluetoothInteractorProvider = bluetoothInteractorProvider;
    assert userPreferencesInteractorProvider != null;
    this.userPreferencesInteractorProvider = userPreferencesInteractorProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert userSerialRepositoryProvider != null;
    this.userSerialRepositoryProvider = userSerialRepositoryProvider;
  }

  /**
   * Static factory, equivalent to calling the constructor.
   */
  public static MembersInjector<GiBikeBLEService> create(Provider<BluetoothInteractor> bluetoothInteractorProvider, Provider<UserPreferencesInteractor> userPreferencesInteractorProvider, Provider<GiBikeApiService> apiServiceProvider, Provider<SharedPreferences> preferencesProvider, Provider<UserSerialRepository> userSerialRepositoryProvider) {  
      return new GiBikeBLEService_MembersInjector(bluetoothInteractorProvider, userPreferencesInteractorProvider, apiServiceProvider, preferencesProvider, userSerialRepositoryProvider);
  }

  @Override
  public void injectMembers(GiBikeBLEService instance) {  
    // A null target fails at once with a message, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in this order with one get() per provider. If a provider throws, the fields
    // after it stay unset.
    instance.bluetoothInteractor = bluetoothInteractorProvider.get();
    instance.userPreferencesInteractor = userPreferencesInteractorProvider.get();
    instance.apiService = apiServiceProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.userSerialRepository = userSerialRepositoryProvider.get();
  }

  /**
   * Sets only bluetoothInteractor and leaves the other fields untouched. Callers needing all five
   * should use injectMembers.
   */
  public static void injectBluetoothInteractor(GiBikeBLEService instance, Provider<BluetoothInteractor> bluetoothInteractorProvider) {
    instance.bluetoothInteractor = bluetoothInteractorProvider.get();
  }

  public static void injectUserPreferencesInteractor(GiBikeBLEService instance, Provider<UserPreferencesInteractor> userPreferencesInteractorProvider) {
    instance.userPreferencesInteractor = userPreferencesInteractorProvider.get();
  }

  public static void injectApiService(GiBikeBLEService instance, Provider<GiBikeApiService> apiServiceProvider) {
    instance.apiService = apiServiceProvider.get();
  }

  public static void injectPreferences(GiBikeBLEService instance, Provider<SharedPreferences> preferencesProvider) {
    instance.preferences = preferencesProvider.get();
  }

  /**
   * Like the other static helpers, this has no null check, so a null instance throws
   * NullPointerException at the field write.
   */
  public static void injectUserSerialRepository(GiBikeBLEService instance, Provider<UserSerialRepository> userSerialRepositoryProvider) {
    instance.userSerialRepository = userSerialRepositoryProvider.get();
  }
}
